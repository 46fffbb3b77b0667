/*
 * Plain stand-in for the native VOHMIAK speech engine (libVOEHM_AK.so), which this machine lacks.
 * It lets VOEHM_AK load and its Java code run: an engine handle is made; construction is the
 * licence check, and a stand-in passes no licence, so it refuses every key and reports that through
 * the engine's error callback; settings, streaming start, quit and unload are accepted, and nothing
 * is recognised, spoken, recorded or looked up (those calls return false and never call back).
 * Built by stubs/native/build.sh.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_bravonor_voehm_VOEHM_1AK__1recognizeVoiceFromFile(JNIEnv *env, jobject self, jint a0)
{
}

JNIEXPORT void JNICALL Java_com_bravonor_voehm_VOEHM_1AK__1speak(JNIEnv *env, jobject self, jint a0)
{
}

JNIEXPORT jboolean JNICALL Java_com_bravonor_voehm_VOEHM_1AK_activateViterbiObject(JNIEnv *env, jobject self, jint a0, jshort a1, jshort a2, jshortArray a3)
{
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_bravonor_voehm_VOEHM_1AK_addDBTableWordToDynamicUserDictionary(JNIEnv *env, jobject self, jint a0, jstring a1, jstring a2, jshortArray a3)
{
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_bravonor_voehm_VOEHM_1AK_addWordToDynamicUserDictionary(JNIEnv *env, jobject self, jint a0, jstring a1, jstring a2, jstring a3, jstring a4, jstring a5, jstring a6, jstring a7, jshortArray a8)
{
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_bravonor_voehm_VOEHM_1AK_appendWord(JNIEnv *env, jobject self, jint a0, jshort a1, jstring a2, jstring a3, jstring a4, jstring a5, jstring a6, jint a7, jint a8, jint a9, jint a10, jint a11, jint a12, jshortArray a13)
{
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_bravonor_voehm_VOEHM_1AK_appendWordBySpelling(JNIEnv *env, jobject self, jint a0, jshort a1, jstring a2, jstring a3, jstring a4, jstring a5, jint a6, jint a7, jint a8, jint a9, jint a10, jint a11, jshortArray a12)
{
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_bravonor_voehm_VOEHM_1AK_appendWordByG2P(JNIEnv *env, jobject self, jint a0, jshort a1, jstring a2, jstring a3, jstring a4, jint a5, jint a6, jint a7, jint a8, jint a9, jint a10, jshortArray a11)
{
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_bravonor_voehm_VOEHM_1AK_appendWordByPronunciation(JNIEnv *env, jobject self, jint a0, jshort a1, jstring a2, jstring a3, jstring a4, jstring a5, jint a6, jint a7, jint a8, jint a9, jint a10, jint a11, jshortArray a12)
{
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_bravonor_voehm_VOEHM_1AK_constructEngine(JNIEnv *env, jobject self, jint a0, jstring a1, jobject a2, jstring a3, jint a4, jint a5, jobjectArray a6, jint a7, jobjectArray a8, jint a9, jobjectArray a10, jstring a11, jint a12, jint a13, jint a14, jint a15, jint a16, jint a17, jstring a18, jshortArray a19)
{
    jshort refused = -1;
    jmethodID error = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), "CallBackError", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, self, error, (*env)->NewStringUTF(env, "ConstructEngine:The licence key is refused. Please check keyString."));
    (*env)->SetShortArrayRegion(env, a19, 0, 1, &refused);
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_bravonor_voehm_VOEHM_1AK_createDynamicUserDictionary(JNIEnv *env, jobject self, jint a0, jshortArray a1)
{
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_bravonor_voehm_VOEHM_1AK_createGrammar(JNIEnv *env, jobject self, jint a0, jshort a1, jshortArray a2)
{
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_bravonor_voehm_VOEHM_1AK_enrollByG2P(JNIEnv *env, jobject self, jint a0, jshort a1, jshort a2, jstring a3, jstring a4, jstring a5, jshortArray a6)
{
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_bravonor_voehm_VOEHM_1AK_enrollByPronunciation(JNIEnv *env, jobject self, jint a0, jshort a1, jshort a2, jstring a3, jstring a4, jstring a5, jshortArray a6)
{
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_bravonor_voehm_VOEHM_1AK_enrollBySpelling(JNIEnv *env, jobject self, jint a0, jshort a1, jshort a2, jstring a3, jstring a4, jstring a5, jshortArray a6)
{
    return JNI_FALSE;
}

JNIEXPORT jint JNICALL Java_com_bravonor_voehm_VOEHM_1AK_createEngine(JNIEnv *env, jobject self)
{
    return 1;
}

JNIEXPORT void JNICALL Java_com_bravonor_voehm_VOEHM_1AK_releaseEngine(JNIEnv *env, jobject self, jint a0)
{
}

JNIEXPORT jboolean JNICALL Java_com_bravonor_voehm_VOEHM_1AK_getFoundWord(JNIEnv *env, jobject self, jint a0, jshort a1, jintArray a2, jshortArray a3)
{
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_bravonor_voehm_VOEHM_1AK_getGrammarLabel(JNIEnv *env, jobject self, jint a0, jshort a1, jobjectArray a2)
{
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_bravonor_voehm_VOEHM_1AK_getIntermediateExpression(JNIEnv *env, jobject self, jint a0, jshort a1, jstring a2, jobjectArray a3, jshortArray a4)
{
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_bravonor_voehm_VOEHM_1AK_getLinkingWordGroup(JNIEnv *env, jobject self, jint a0, jshort a1, jint a2, jintArray a3, jshortArray a4)
{
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_bravonor_voehm_VOEHM_1AK_getNumberOfResultWords(JNIEnv *env, jobject self, jint a0, jshort a1, jshort a2, jshortArray a3, jshortArray a4, jobjectArray a5, jshortArray a6, jshortArray a7)
{
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_bravonor_voehm_VOEHM_1AK_getResult(JNIEnv *env, jobject self, jint a0, jshort a1, jshort a2, jintArray a3, jintArray a4, jobjectArray a5, jshortArray a6)
{
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_bravonor_voehm_VOEHM_1AK_getResultWord(JNIEnv *env, jobject self, jint a0, jshort a1, jintArray a2, jintArray a3, jobjectArray a4, jshortArray a5)
{
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_bravonor_voehm_VOEHM_1AK_getSpeechInterference(JNIEnv *env, jobject self, jint a0, jshortArray a1)
{
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_bravonor_voehm_VOEHM_1AK_getVersion(JNIEnv *env, jobject self, jint a0, jshortArray a1, jshortArray a2, jshortArray a3)
{
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_bravonor_voehm_VOEHM_1AK_getVoicedLevelParameters(JNIEnv *env, jobject self, jint a0, jintArray a1, jintArray a2, jshortArray a3, jshortArray a4)
{
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_bravonor_voehm_VOEHM_1AK_initializeDynamicUserDictionary(JNIEnv *env, jobject self, jint a0)
{
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_bravonor_voehm_VOEHM_1AK_initializeGrammar(JNIEnv *env, jobject self, jint a0, jshortArray a1, jstring a2, jshort a3, jint a4, jintArray a5, jintArray a6, jintArray a7, jshortArray a8)
{
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_bravonor_voehm_VOEHM_1AK_initializeGrammarDB(JNIEnv *env, jobject self, jint a0, jshortArray a1, jstring a2, jstring a3, jstring a4, jshortArray a5)
{
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_bravonor_voehm_VOEHM_1AK_loadSpeakerSpecificAcousticModel(JNIEnv *env, jobject self, jint a0, jshort a1, jshortArray a2)
{
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_bravonor_voehm_VOEHM_1AK_maskWord(JNIEnv *env, jobject self, jint a0, jshort a1, jshort a2, jint a3, jshortArray a4)
{
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_bravonor_voehm_VOEHM_1AK_maskWordGroup(JNIEnv *env, jobject self, jint a0, jshort a1, jshort a2, jint a3, jshortArray a4)
{
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_bravonor_voehm_VOEHM_1AK_quit(JNIEnv *env, jobject self, jint a0, jshortArray a1)
{
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_bravonor_voehm_VOEHM_1AK_quitRecognition(JNIEnv *env, jobject self, jint a0, jshortArray a1)
{
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_bravonor_voehm_VOEHM_1AK_quitSpeaking(JNIEnv *env, jobject self, jint a0, jshortArray a1)
{
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_bravonor_voehm_VOEHM_1AK_recognizeStream(JNIEnv *env, jobject self, jint a0, jint a1, jint a2, jshortArray a3)
{
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_bravonor_voehm_VOEHM_1AK_recognizeVoiceFromFile(JNIEnv *env, jobject self, jint a0, jstring a1, jint a2, jint a3, jshortArray a4)
{
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_bravonor_voehm_VOEHM_1AK_registerGarbage(JNIEnv *env, jobject self, jint a0, jshort a1, jstring a2, jstring a3, jstring a4, jint a5, jint a6, jint a7, jint a8, jfloat a9, jshortArray a10)
{
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_bravonor_voehm_VOEHM_1AK_registerNull(JNIEnv *env, jobject self, jint a0, jshort a1, jstring a2, jstring a3, jint a4, jint a5, jint a6, jshortArray a7)
{
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_bravonor_voehm_VOEHM_1AK_registerWord(JNIEnv *env, jobject self, jint a0, jshort a1, jstring a2, jstring a3, jstring a4, jstring a5, jstring a6, jint a7, jint a8, jint a9, jint a10, jint a11, jint a12, jshortArray a13)
{
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_bravonor_voehm_VOEHM_1AK_registerWordByG2P(JNIEnv *env, jobject self, jint a0, jshort a1, jstring a2, jstring a3, jstring a4, jint a5, jint a6, jint a7, jint a8, jint a9, jint a10, jshortArray a11)
{
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_bravonor_voehm_VOEHM_1AK_registerWordByPronunciation(JNIEnv *env, jobject self, jint a0, jshort a1, jstring a2, jstring a3, jstring a4, jstring a5, jint a6, jint a7, jint a8, jint a9, jint a10, jint a11, jshortArray a12)
{
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_bravonor_voehm_VOEHM_1AK_registerWordBySpelling(JNIEnv *env, jobject self, jint a0, jshort a1, jstring a2, jstring a3, jstring a4, jstring a5, jint a6, jint a7, jint a8, jint a9, jint a10, jint a11, jshortArray a12)
{
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_bravonor_voehm_VOEHM_1AK_saveSpeakerSpecificAcousticModel(JNIEnv *env, jobject self, jint a0, jshort a1, jshortArray a2)
{
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_bravonor_voehm_VOEHM_1AK_saveVoiceToFile(JNIEnv *env, jobject self, jint a0, jstring a1)
{
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_bravonor_voehm_VOEHM_1AK_searchForWords(JNIEnv *env, jobject self, jint a0, jshort a1, jint a2, jint a3, jintArray a4, jshortArray a5)
{
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_bravonor_voehm_VOEHM_1AK_searchForWordsByApplicationData(JNIEnv *env, jobject self, jint a0, jshort a1, jint a2, jint a3, jintArray a4, jshortArray a5)
{
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_bravonor_voehm_VOEHM_1AK_setDefaultAcousticModel(JNIEnv *env, jobject self, jint a0, jstring a1, jstring a2, jshortArray a3)
{
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_bravonor_voehm_VOEHM_1AK_setDigitReadingMode(JNIEnv *env, jobject self, jint a0, jshort a1, jshortArray a2)
{
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_bravonor_voehm_VOEHM_1AK_setGarbageParameter(JNIEnv *env, jobject self, jint a0, jshort a1, jint a2, jfloat a3, jshortArray a4)
{
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_bravonor_voehm_VOEHM_1AK_setGlobalIntonation(JNIEnv *env, jobject self, jint a0, jfloat a1, jfloat a2, jshortArray a3)
{
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_bravonor_voehm_VOEHM_1AK_setLinkingWordGroup(JNIEnv *env, jobject self, jint a0, jshort a1, jint a2, jint a3, jshortArray a4)
{
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_bravonor_voehm_VOEHM_1AK_setMaxVoicePeriod(JNIEnv *env, jobject self, jint a0, jint a1, jshortArray a2)
{
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_bravonor_voehm_VOEHM_1AK_setMaxVoiceRecognitionWorkArea(JNIEnv *env, jobject self, jint a0, jint a1, jshortArray a2)
{
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_bravonor_voehm_VOEHM_1AK_setMicVolumeFactor(JNIEnv *env, jobject self, jint a0, jfloat a1, jshortArray a2)
{
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_bravonor_voehm_VOEHM_1AK_setMinVoicePeriod(JNIEnv *env, jobject self, jint a0, jint a1, jshortArray a2)
{
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_bravonor_voehm_VOEHM_1AK_setPitch(JNIEnv *env, jobject self, jint a0, jfloat a1, jshortArray a2)
{
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_bravonor_voehm_VOEHM_1AK_setProsodySpeed(JNIEnv *env, jobject self, jint a0, jfloat a1, jshortArray a2)
{
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_bravonor_voehm_VOEHM_1AK_setRejectionWord(JNIEnv *env, jobject self, jint a0, jstring a1, jshortArray a2)
{
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_bravonor_voehm_VOEHM_1AK_setSpeakCompleteEventDelayTime(JNIEnv *env, jobject self, jint a0, jshort a1, jshortArray a2)
{
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_bravonor_voehm_VOEHM_1AK_setSpectralWarp(JNIEnv *env, jobject self, jint a0, jfloat a1, jshortArray a2)
{
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_bravonor_voehm_VOEHM_1AK_setVADSensitivityLevel(JNIEnv *env, jobject self, jint a0, jint a1, jshortArray a2)
{
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_bravonor_voehm_VOEHM_1AK_setVoicedLevelParameters(JNIEnv *env, jobject self, jint a0, jint a1, jint a2, jshortArray a3)
{
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_bravonor_voehm_VOEHM_1AK_trainVoicedLevel(JNIEnv *env, jobject self, jint a0, jshortArray a1)
{
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_bravonor_voehm_VOEHM_1AK_spellToPronunciation(JNIEnv *env, jobject self, jint a0, jstring a1, jstring a2, jstring a3, jshort a4, jobjectArray a5, jshortArray a6)
{
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_bravonor_voehm_VOEHM_1AK_setVolume(JNIEnv *env, jobject self, jint a0, jfloat a1, jshortArray a2)
{
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_bravonor_voehm_VOEHM_1AK_speak(JNIEnv *env, jobject self, jint a0, jstring a1, jshort a2, jshort a3, jshortArray a4)
{
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_bravonor_voehm_VOEHM_1AK_startRecording(JNIEnv *env, jobject self, jint a0, jstring a1, jshort a2, jint a3, jint a4, jshort a5, jshortArray a6)
{
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_bravonor_voehm_VOEHM_1AK_startStreaming(JNIEnv *env, jobject self, jint a0, jshortArray a1)
{
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_bravonor_voehm_VOEHM_1AK_stopRecording(JNIEnv *env, jobject self, jint a0, jshort a1, jshortArray a2)
{
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_bravonor_voehm_VOEHM_1AK_unloadAllGrammars(JNIEnv *env, jobject self, jint a0, jshortArray a1)
{
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_bravonor_voehm_VOEHM_1AK_unloadAllSpeakerSpecificAcousticModels(JNIEnv *env, jobject self, jint a0, jshortArray a1)
{
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_bravonor_voehm_VOEHM_1AK_unloadGrammar(JNIEnv *env, jobject self, jint a0, jshort a1, jshortArray a2)
{
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_bravonor_voehm_VOEHM_1AK__1startStreaming(JNIEnv *env, jobject self, jint a0)
{
}
