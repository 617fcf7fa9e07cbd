/*
 * Stand-in for the app's native library libutilsHelper.so, which can't be had. It holds only the
 * native that the app calls: app.utils.UtilsHelper.a(), the default AES key of
 * AesCipherUtils.encryptDefault/decryptDefault. That key is the product's hidden secret, and this
 * stand-in does not reproduce it or put another in its place: it answers null (no default key),
 * so the default-key paths fail with the exceptions their callers already catch, while files that
 * come with an EncryptionInfo from the agent are read as usual. The library exists so that the
 * System.loadLibrary("utilsHelper") calls of UtilsHelper and MaaS360AppUtils succeed.
 * Built by the Maven build (build/native.sh) into target/native/.
 */
#include <jni.h>

JNIEXPORT jbyteArray JNICALL Java_app_utils_UtilsHelper_a(JNIEnv *env, jclass cls)
{
    (void) env;
    (void) cls;
    return NULL;
}
