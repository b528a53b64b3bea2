#!/usr/bin/env bash
# Starts the local stand-in server (HTTPS 443 + 5000, SMTP 587) in the background.
# Once: a PKCS12 key store whose certificate names every host of stubs/server/hosts (and 127.0.0.1),
# exported into target/trust.p12 (password changeit) for -Djavax.net.ssl.trustStore.
# Then: compiles src/*.java into target/classes, starts the server (log target/server.log, pid
# target/server.pid) and waits until the ports answer. stop.sh stops it.
set -euo pipefail
cd "$(dirname "$0")"
HERE="$(pwd)"
T="$HERE/target"
mkdir -p "$T"

if [ -f "$T/server.pid" ] && kill -0 "$(cat "$T/server.pid")" 2>/dev/null; then
    echo "server already running (pid $(cat "$T/server.pid"))"
    exit 0
fi

# Key store: made again only when the hosts file changed after it.
if [ ! -f "$T/server.p12" ] || [ ! -f "$T/trust.p12" ] || [ hosts -nt "$T/server.p12" ]; then
    rm -f "$T/server.p12" "$T/trust.p12" "$T/server.cer" "$T/server.pem"
    san="ip:127.0.0.1,dns:localhost,dns:*.tts.speech.microsoft.com"
    for h in $(grep -v '^\s*#' hosts | awk '{for (i = 2; i <= NF; i++) print $i}' | sort -u); do
        [ "$h" = localhost ] || san="$san,dns:$h"
    done
    keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 \
        -dname "CN=translator.example, O=Local stand-in server" -ext "SAN=$san" \
        -storetype PKCS12 -keystore "$T/server.p12" -storepass changeit -keypass changeit >/dev/null 2>&1
    keytool -exportcert -alias server -keystore "$T/server.p12" -storepass changeit -file "$T/server.cer" >/dev/null 2>&1
    keytool -importcert -noprompt -alias server -file "$T/server.cer" \
        -storetype PKCS12 -keystore "$T/trust.p12" -storepass changeit >/dev/null 2>&1
    # the same certificate as PEM, for curl --cacert
    keytool -exportcert -rfc -alias server -keystore "$T/server.p12" -storepass changeit -file "$T/server.pem" >/dev/null 2>&1
fi

rm -rf "$T/classes"
mkdir -p "$T/classes"
javac -nowarn -encoding UTF-8 -d "$T/classes" src/*.java

nohup java -Dserver.home="$HERE" -Dfile.encoding=UTF-8 -cp "$T/classes" Server >"$T/server.log" 2>&1 &
echo $! >"$T/server.pid"

for i in $(seq 1 100); do
    if (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null && (exec 3<>/dev/tcp/127.0.0.1/5000) 2>/dev/null \
        && (exec 3<>/dev/tcp/127.0.0.1/587) 2>/dev/null; then
        echo "server up (pid $(cat "$T/server.pid")), log $T/server.log"
        exit 0
    fi
    if ! kill -0 "$(cat "$T/server.pid")" 2>/dev/null; then
        echo "server failed to start:" >&2
        cat "$T/server.log" >&2
        exit 1
    fi
    sleep 0.2
done
echo "server did not answer in time; log:" >&2
cat "$T/server.log" >&2
exit 1
