/*
 * Stand-in for the native game, native-lib: not the game. Every native method that the Java side
 * declares hands its name and arguments to the engine stand-in, com.obsavik.standin.NativeGame,
 * which records the call and answers the getters. Built by build/android.sh for this machine.
 */
#include <jni.h>
#include <stdarg.h>
#include <string.h>

/* Boxes the arguments as sig describes (Z, I, F, J or L for any object) and calls
 * NativeGame.call(name, args); the method's name is what follows the last '_' of fn. */
static jobject call(JNIEnv *env, const char *fn, const char *sig, ...)
{
    const char *name = strrchr(fn, '_') + 1;
    jclass objectClass = (*env)->FindClass(env, "java/lang/Object");
    jsize count = (jsize) strlen(sig);
    jobjectArray args = (*env)->NewObjectArray(env, count, objectClass, NULL);
    va_list ap;
    va_start(ap, sig);
    for (jsize i = 0; i < count; i++) {
        jobject value;
        jclass box;
        switch (sig[i]) {
        case 'Z':
            box = (*env)->FindClass(env, "java/lang/Boolean");
            value = (*env)->CallStaticObjectMethod(env, box,
                (*env)->GetStaticMethodID(env, box, "valueOf", "(Z)Ljava/lang/Boolean;"), (jboolean) va_arg(ap, int));
            break;
        case 'I':
            box = (*env)->FindClass(env, "java/lang/Integer");
            value = (*env)->CallStaticObjectMethod(env, box,
                (*env)->GetStaticMethodID(env, box, "valueOf", "(I)Ljava/lang/Integer;"), va_arg(ap, jint));
            break;
        case 'F':
            box = (*env)->FindClass(env, "java/lang/Float");
            value = (*env)->CallStaticObjectMethod(env, box,
                (*env)->GetStaticMethodID(env, box, "valueOf", "(F)Ljava/lang/Float;"), (jfloat) va_arg(ap, double));
            break;
        case 'J':
            box = (*env)->FindClass(env, "java/lang/Long");
            value = (*env)->CallStaticObjectMethod(env, box,
                (*env)->GetStaticMethodID(env, box, "valueOf", "(J)Ljava/lang/Long;"), va_arg(ap, jlong));
            break;
        default:
            value = va_arg(ap, jobject);
        }
        (*env)->SetObjectArrayElement(env, args, i, value);
    }
    va_end(ap);
    jclass engine = (*env)->FindClass(env, "com/obsavik/standin/NativeGame");
    jmethodID method = (*env)->GetStaticMethodID(env, engine, "call",
        "(Ljava/lang/String;[Ljava/lang/Object;)Ljava/lang/Object;");
    return (*env)->CallStaticObjectMethod(env, engine, method, (*env)->NewStringUTF(env, name), args);
}

/* Unboxes an answer; no answer (null) is false or 0. */
static jlong number(JNIEnv *env, jobject value)
{
    if (value == NULL || (*env)->ExceptionCheck(env)) {
        return 0;
    }
    jclass cls = (*env)->GetObjectClass(env, value);
    jclass booleanClass = (*env)->FindClass(env, "java/lang/Boolean");
    if ((*env)->IsAssignableFrom(env, cls, booleanClass)) {
        return (*env)->CallBooleanMethod(env, value, (*env)->GetMethodID(env, booleanClass, "booleanValue", "()Z"));
    }
    return (*env)->CallLongMethod(env, value,
        (*env)->GetMethodID(env, (*env)->FindClass(env, "java/lang/Number"), "longValue", "()J"));
}

#define NATIVE(ret, cls, name, ...) JNIEXPORT ret JNICALL Java_com_obsavik_util_##cls##_##name(JNIEnv *env, jclass c, ##__VA_ARGS__)
#define CALL(sig, ...) call(env, __func__, sig, ##__VA_ARGS__)

NATIVE(void, FacebookManager, performLoginCallbackNative, jint nErrorCode) { CALL("I", nErrorCode); }
NATIVE(jboolean, GameCenterManager, IsAchievementCleared, jstring szAchievementId) { return (jboolean) number(env, CALL("L", szAchievementId)); }
NATIVE(jstring, IAPManager, getPublicLicenseKey) { return (jstring) CALL(""); }
NATIVE(jboolean, IAPManager, getIsConsumable, jstring productId) { return (jboolean) number(env, CALL("L", productId)); }
NATIVE(void, IAPManager, queryProductInformationCallback, jint nErrorCode, jstring strResult) { CALL("IL", nErrorCode, strResult); }
NATIVE(void, IAPManager, tryPurchaseCallback, jint nErrorCode, jstring strJsonResult) { CALL("IL", nErrorCode, strJsonResult); }
NATIVE(void, NativeMain, InitializeNative) { CALL(""); }
NATIVE(void, NativeMain, ReleaseNative) { CALL(""); }
NATIVE(void, NativeMain, InitRenderMainNative) { CALL(""); }
NATIVE(void, NativeMain, RenderGameNative) { CALL(""); }
NATIVE(void, NativeMain, OnPauseNative) { CALL(""); }
NATIVE(void, NativeMain, OnResumeNative) { CALL(""); }
NATIVE(void, NativeMain, OnTouchBeginNative, jint nIndex, jfloat fX, jfloat fY) { CALL("IFF", nIndex, fX, fY); }
NATIVE(void, NativeMain, OnTouchEndNative, jint nIndex, jfloat fX, jfloat fY) { CALL("IFF", nIndex, fX, fY); }
NATIVE(void, NativeMain, OnTouchMoveNative, jint nIndex, jfloat fX, jfloat fY) { CALL("IFF", nIndex, fX, fY); }
NATIVE(void, NativeMain, OnTouchCancelNative) { CALL(""); }
NATIVE(jstring, NativeMain, GetAppStoreURL) { return (jstring) CALL(""); }
NATIVE(jboolean, NativeMain, IsDebug) { return (jboolean) number(env, CALL("")); }
NATIVE(jint, NativeMain, GetPlayerID) { return (jint) number(env, CALL("")); }
NATIVE(void, NativeMain, SetScreenResolution, jint nWidth, jint nHeight) { CALL("II", nWidth, nHeight); }
NATIVE(void, NativeMain, SetAdSize, jint nWidth, jint nHeight) { CALL("II", nWidth, nHeight); }
NATIVE(jstring, NativeMain, ID2String, jint nID) { return (jstring) CALL("I", nID); }
NATIVE(jint, NativeMain, String2ID, jstring szID) { return (jint) number(env, CALL("L", szID)); }
NATIVE(jint, NativeMain, GetPlayTime) { return (jint) number(env, CALL("")); }
NATIVE(jstring, NativeMain, GetAdID, jint nIndex) { return (jstring) CALL("I", nIndex); }
NATIVE(jint, NativeMain, GetAdStartXPos) { return (jint) number(env, CALL("")); }
NATIVE(void, NativeMain, OnBackPressedNative) { CALL(""); }
NATIVE(jboolean, NativeMain, IsAdsRemoved) { return (jboolean) number(env, CALL("")); }
NATIVE(jstring, NativeMain, GetLowBatteryWarning) { return (jstring) CALL(""); }
NATIVE(jboolean, NativeMain, IsEnableInternalDebugBuild) { return (jboolean) number(env, CALL("")); }
NATIVE(void, NativeMain, OnReceiveRewardParam, jstring szRewardType, jstring szRewardName, jint nAmount, jint nID, jbyteArray byData) { CALL("LLIIL", szRewardType, szRewardName, nAmount, nID, byData); }
NATIVE(void, NativeMain, OnFetchSelfServerData, jboolean bSuccess, jbyteArray byBuffer) { CALL("ZL", bSuccess, byBuffer); }
NATIVE(void, NativeMain, OnUserInputNative, jboolean bResult, jstring szInput) { CALL("ZL", bResult, szInput); }
NATIVE(void, NativeMain, OnFetchFileCallbackNative, jint nErrorCode, jbyteArray byBuffer, jstring strUser) { CALL("ILL", nErrorCode, byBuffer, strUser); }
NATIVE(void, NativeMain, AutoSignupCallbackNative, jboolean success, jstring username, jstring ObjectID, jint nSearchID) { CALL("ZLLI", success, username, ObjectID, nSearchID); }
NATIVE(void, NativeMain, AutoLoginCallbackNative, jint nErrorCode, jstring username, jstring ObjectID, jint nSearchID) { CALL("ILLI", nErrorCode, username, ObjectID, nSearchID); }
NATIVE(void, NativeMain, OnSearchUserCallbackNative, jint nError, jstring szResult) { CALL("IL", nError, szResult); }
NATIVE(void, NativeMain, OnFollowCallbackNative, jint nError, jstring szResult) { CALL("IL", nError, szResult); }
NATIVE(void, NativeMain, OnUnFollowCallbackNative, jint nError) { CALL("I", nError); }
NATIVE(void, NativeMain, OnPersonaliseAccountCallbackNative, jint nError) { CALL("I", nError); }
NATIVE(void, NativeMain, OnEnterInviteCodeCallbackNative, jint nError, jint nUserID) { CALL("II", nError, nUserID); }
NATIVE(void, NativeMain, OnSaveLoginSNSCallbackNative, jint nError) { CALL("I", nError); }
NATIVE(void, NativeMain, OnFetchCloudCodeNative, jint nFunctionIndex, jint nError, jstring szResult, jstring szErrorMSG) { CALL("IILL", nFunctionIndex, nError, szResult, szErrorMSG); }
NATIVE(void, NativeMain, OnRestoreAccountLoginCallbackNative, jint nError, jstring username, jstring ObjectID, jint nSearchID) { CALL("ILLI", nError, username, ObjectID, nSearchID); }
NATIVE(void, NativeMain, OnRestoreAccountViaMailCallbackNative, jint nError, jstring szResult) { CALL("IL", nError, szResult); }
NATIVE(void, NativeMain, OnSendMailCallbackNative, jint nError) { CALL("I", nError); }
NATIVE(void, NativeMain, OnRestoreAccountViaSNSCallbackNative, jint nError, jstring szResult) { CALL("IL", nError, szResult); }
NATIVE(void, NativeMain, FacebookLoginCallbackNative, jint nErrorCode, jstring FBDataList) { CALL("IL", nErrorCode, FBDataList); }
NATIVE(void, NativeMain, FacebookFetchSelfInfoCallbackNative, jint nErrorCode, jstring szID) { CALL("IL", nErrorCode, szID); }
NATIVE(void, NativeMain, ClearCrossPromoDataNative) { CALL(""); }
NATIVE(void, NativeMain, OnReceiveCrossPromoInfoNative, jstring szImgURL, jstring szPackageName) { CALL("LL", szImgURL, szPackageName); }
NATIVE(void, NativeMain, OnCrossPromoLoadedNative) { CALL(""); }
NATIVE(void, NativeMain, OnReceiveCrossPromoImageNative, jintArray nBuffer, jint nWidth, jint nHeight) { CALL("LII", nBuffer, nWidth, nHeight); }
NATIVE(void, NativeMain, TryFetchNativeAdsNative) { CALL(""); }
NATIVE(void, NativeMain, OnReceiveNativeAdNative, jint nAdNetworkID, jint nAdNetworkIndex, jstring adTitle, jstring adDesc, jstring szImgTrackUrl, jstring szClickTrackURL, jstring szImgPath) { CALL("IILLLLL", nAdNetworkID, nAdNetworkIndex, adTitle, adDesc, szImgTrackUrl, szClickTrackURL, szImgPath); }
NATIVE(void, NativeMain, OnReceiveNativeAdTextureImageNative, jint nAdNetworkID, jint nAdNetworkIndex, jintArray nBuffer, jint nWidth, jint nHeight) { CALL("IILII", nAdNetworkID, nAdNetworkIndex, nBuffer, nWidth, nHeight); }
NATIVE(void, NativeMain, WeiboLoginCallbackNative, jint nErrorCode, jstring userID, jstring userName) { CALL("ILL", nErrorCode, userID, userName); }
NATIVE(void, NativeMain, OnTextChangeCallbackNative, jstring szText) { CALL("L", szText); }
NATIVE(void, NativeMain, OnAWSGetIdentityNative, jstring szIdentity) { CALL("L", szIdentity); }
NATIVE(void, NativeMain, OnAWSCallLambdaNative, jstring szFunctionName, jstring szString, jint nCode) { CALL("LLI", szFunctionName, szString, nCode); }
NATIVE(void, NativeMain, OnAWSDownloadFileFromS3Native, jint nResult, jint downloadType) { CALL("II", nResult, downloadType); }
NATIVE(void, NativeMain, OnAWSUploadFileToS3Native, jint nResult) { CALL("I", nResult); }
NATIVE(void, NativeMain, RollbackGameNative, jint nID) { CALL("I", nID); }
NATIVE(void, NativeMain, OnAdColonyRequestFilledNative, jstring szZoneID) { CALL("L", szZoneID); }
NATIVE(void, NativeMain, OnAdColonyRequestNotFilledNative, jstring szZoneID) { CALL("L", szZoneID); }
NATIVE(void, NativeMain, OnAdColonyAdOpenNative) { CALL(""); }
NATIVE(void, NativeMain, OnAdColonyAdClosedNative) { CALL(""); }
NATIVE(void, NativeMain, OnAdColonyRewardNative) { CALL(""); }
NATIVE(void, NativeMain, OnRemoteConfigValuesFetchedNative, jboolean success) { CALL("Z", success); }
NATIVE(void, PhotoManager, OnSharePhotoNative, jboolean bComplete, jboolean bIncludePicture) { CALL("ZZ", bComplete, bIncludePicture); }
NATIVE(void, PhotoManager, OnScreenShotTakenNative, jboolean bComplete, jlong userValue) { CALL("ZJ", bComplete, userValue); }
