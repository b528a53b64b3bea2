// Stand-in for SQLCipher for Android (net.zetetic:android-database-sqlcipher) net.sqlcipher.Cursor.
// NO ENCRYPTION: it is only the type greenDAO's EncryptedDatabase.rawQuery expects; the cursors behind it
// come from android.database.sqlite.
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
