#!/usr/bin/env bash
# Unpacks the AARs' classes into target/classes, makes R.java and the resource APK with Debian's aapt,
# writes Robolectric's test_config.properties and builds the native stand-in of app/JniTool.
set -e
T=target; mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
S="-S src/main/res"; P="com.cjt2325.cameralibrary"
for a in $T/aar/*.aar; do
  d=$T/aar/$(basename $a .aar); mkdir -p $d; unzip -qo $a -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $T/classes -x 'META-INF/*'
  for j in $d/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes -x 'META-INF/*'; done
  if [ -d $d/res ] && [ -n "$(ls -A $d/res)" ]; then S="$S -S $d/res"; fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)
  [ -n "$pkg" ] && P="$P:$pkg"
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml $S -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$P" \
  -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.meltavio.translator
android_assets_directory=$PWD/src/main/assets
P
J=${JAVA_HOME:-$(dirname $(dirname $(readlink -f $(which javac))))}
gcc -shared -fPIC -I$J/include -I$J/include/linux stubs/native/translator-meltavio.c -o $T/libtranslator-meltavio.so
