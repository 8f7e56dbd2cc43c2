/*
 * datacontrol-jni: builds the data monitor's requests to the car and reads the car's answers.
 *
 * Frame: 0x55 0xAA, command code, controller id, data length N (high byte first), N data bytes,
 * and a checksum that makes bytes 2 .. N+6 sum to a multiple of 256.
 * The command codes stand in the order of DataMonitor.Index.
 */
#include <jni.h>

static const unsigned char codes[] = {
    0xF3,   /* eMotorWriteGet */
    0xF1,   /* eBus485Search */
    0xF7,   /* eDataRefresh */
    0xF4,   /* eMotorSet */
    0xF5,   /* eLedSet */
    0xF6,   /* eServoSet */
    0xF8    /* eCompassSet */
};
#define CODE_COUNT ((int) sizeof(codes))

/* Request: header, then pos and the value as a 16-bit number, high byte first. */
JNIEXPORT jbyteArray JNICALL
Java_com_example_bluetoothcontrol002_MainActivity_getDataPrepare(JNIEnv *env, jobject thiz,
        jint controllerId, jint method, jint count, jint writeTime)
{
    unsigned char frame[10] = { 0x55, 0xAA, 0, 0, 0x00, 0x03 };
    unsigned char sum = 0;
    int i;
    jbyteArray result;

    if (method < 0 || method >= CODE_COUNT) {
        return NULL;
    }
    frame[2] = codes[method];
    frame[3] = (unsigned char) controllerId;
    frame[6] = (unsigned char) count;
    frame[7] = (unsigned char) (writeTime >> 8);
    frame[8] = (unsigned char) writeTime;
    for (i = 2; i < 9; i++) {
        sum += frame[i];
    }
    frame[9] = (unsigned char) -sum;

    result = (*env)->NewByteArray(env, sizeof(frame));
    (*env)->SetByteArrayRegion(env, result, 0, sizeof(frame), (const jbyte *) frame);
    return result;
}

/* The DataMonitor.Index of the frame in the first length bytes of buffer, or -1 when it is none. */
static int analyseIndex(JNIEnv *env, jbyteArray buffer, jint length)
{
    jbyte *bytes;
    const unsigned char *frame;
    unsigned char sum = 0;
    int i, index = -1;

    if (buffer == NULL || length < 7 || length > (*env)->GetArrayLength(env, buffer)) {
        return -1;
    }
    bytes = (*env)->GetByteArrayElements(env, buffer, NULL);
    frame = (const unsigned char *) bytes;
    for (i = 2; i < length; i++) {
        sum += frame[i];
    }
    if (frame[0] == 0x55 && frame[1] == 0xAA && (frame[4] << 8 | frame[5]) + 7 == length
            && sum == 0) {
        for (i = 0; i < CODE_COUNT; i++) {
            if (codes[i] == frame[2]) {
                index = i;
            }
        }
    }
    (*env)->ReleaseByteArrayElements(env, buffer, bytes, JNI_ABORT);
    return index;
}

JNIEXPORT jint JNICALL
Java_com_example_bluetoothcontrol002_MainActivity_getDataAnalyseIndex(JNIEnv *env, jobject thiz,
        jbyteArray buffer, jint length)
{
    return analyseIndex(env, buffer, length);
}

/* Bytes 4 .. length-1 of a frame of the given index (N's two bytes, the data, the checksum). */
JNIEXPORT jbyteArray JNICALL
Java_com_example_bluetoothcontrol002_MainActivity_getDataAnalyse(JNIEnv *env, jobject thiz,
        jint controllerId, jint method, jbyteArray buffer, jint length)
{
    jbyte *bytes;
    jbyteArray result;

    if (analyseIndex(env, buffer, length) != method) {
        return NULL;
    }
    result = (*env)->NewByteArray(env, length - 4);
    bytes = (*env)->GetByteArrayElements(env, buffer, NULL);
    (*env)->SetByteArrayRegion(env, result, 0, length - 4, bytes + 4);
    (*env)->ReleaseByteArrayElements(env, buffer, bytes, JNI_ABORT);
    return result;
}
