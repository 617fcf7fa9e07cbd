/*
 * Stand-in for the app's native library libutilsHelper.so, which can't be had. It holds only the
 * natives that the app calls: MaaS360AppUtils.spk()/sck() (at the end of this file) and
 * app.utils.UtilsHelper.a(), the default AES key of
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

/*
 * MaaS360AppUtils.spk() and sck(): the password and the Base64 PKCS12 keystore of the identity the
 * gateway proxy presents to the app's own TLS connections (ProxyManagerImpl.buildClientSslContext).
 * The product's are hidden and not reproduced here: the stand-in hands on the ones the host it runs
 * on gives in the system properties utilsHelper.spk and utilsHelper.sck (the gateway tests make a
 * keystore for this), else null.
 */
static jstring hostProperty(JNIEnv *env, const char *name)
{
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty",
            "(Ljava/lang/String;)Ljava/lang/String;");
    return (jstring) (*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, name));
}

JNIEXPORT jstring JNICALL Java_com_zalrenex_maas360_android_utilities_MaaS360AppUtils_spk(JNIEnv *env, jclass cls)
{
    (void) cls;
    return hostProperty(env, "utilsHelper.spk");
}

JNIEXPORT jstring JNICALL Java_com_zalrenex_maas360_android_utilities_MaaS360AppUtils_sck(JNIEnv *env, jclass cls)
{
    (void) cls;
    return hostProperty(env, "utilsHelper.sck");
}
