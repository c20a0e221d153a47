/*
 * libpaperplane_jni: the native encoder behind com.dalmera.paperplane.PaperPlaneModel.
 *
 * Turns the two channels (1 orientation, 2 energy, 0x00-0xFF) into one PPM frame of
 * 44100 Hz stereo signed 16-bit little-endian PCM, the same sample on both sides:
 * 20 ms = 882 sample frames = 3528 bytes. Each channel starts with a low mark of
 * 18 samples, then stays high until the next mark, 44 + value * 44 / 255 samples
 * from its own start (1.0 ms for 0x00 to 2.0 ms for 0xFF). A closing low mark of
 * 18 samples follows channel 2, then high to the end of the frame (the sync gap).
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

#define FRAME_SAMPLES 882
#define FRAME_BYTES (FRAME_SAMPLES * 4)
#define MARK_SAMPLES 18
#define LOW (-32767)
#define HIGH 32767

struct plane_model {
	int orientation;
	int energy;
	int connected;
};

static jfieldID field_native_obj;

static struct plane_model *get_model(JNIEnv *env, jobject thiz)
{
	return (struct plane_model *) (intptr_t) (*env)->GetLongField(env, thiz, field_native_obj);
}

static void put_sample(jbyte *frame, int index, int value)
{
	jbyte *at = frame + index * 4;
	at[0] = at[2] = (jbyte) (value & 0xFF);
	at[1] = at[3] = (jbyte) ((value >> 8) & 0xFF);
}

/* Writes a low mark of MARK_SAMPLES at start, then high up to end. */
static void put_slot(jbyte *frame, int start, int end)
{
	int i;
	for (i = start; i < end; i++)
		put_sample(frame, i, i < start + MARK_SAMPLES ? LOW : HIGH);
}

JNIEXPORT void JNICALL
Java_com_dalmera_paperplane_PaperPlaneModel_nativeInit(JNIEnv *env, jclass clazz)
{
	field_native_obj = (*env)->GetFieldID(env, clazz, "mNativeModelObj", "J");
}

JNIEXPORT void JNICALL
Java_com_dalmera_paperplane_PaperPlaneModel_nativeSetup(JNIEnv *env, jobject thiz)
{
	struct plane_model *model = calloc(1, sizeof(*model));
	model->orientation = 0x7F;
	(*env)->SetLongField(env, thiz, field_native_obj, (jlong) (intptr_t) model);
}

JNIEXPORT void JNICALL
Java_com_dalmera_paperplane_PaperPlaneModel_nativeFinalize(JNIEnv *env, jobject thiz)
{
	free(get_model(env, thiz));
	(*env)->SetLongField(env, thiz, field_native_obj, 0);
}

JNIEXPORT void JNICALL
Java_com_dalmera_paperplane_PaperPlaneModel_connect(JNIEnv *env, jobject thiz)
{
	get_model(env, thiz)->connected = 1;
}

JNIEXPORT void JNICALL
Java_com_dalmera_paperplane_PaperPlaneModel_disconnect(JNIEnv *env, jobject thiz)
{
	get_model(env, thiz)->connected = 0;
}

JNIEXPORT jint JNICALL
Java_com_dalmera_paperplane_PaperPlaneModel_getMinBufferSize(JNIEnv *env, jobject thiz)
{
	return get_model(env, thiz)->connected ? FRAME_BYTES : 0;
}

JNIEXPORT void JNICALL
Java_com_dalmera_paperplane_PaperPlaneModel_setChannel(JNIEnv *env, jobject thiz,
		jint chan, jint value)
{
	struct plane_model *model = get_model(env, thiz);
	if (chan == 1)
		model->orientation = value;
	else if (chan == 2)
		model->energy = value;
}

JNIEXPORT jint JNICALL
Java_com_dalmera_paperplane_PaperPlaneModel_encode(JNIEnv *env, jobject thiz, jbyteArray in_buffer)
{
	struct plane_model *model = get_model(env, thiz);
	jbyte frame[FRAME_BYTES];
	int channel1, channel2;

	if (!model->connected || in_buffer == NULL
			|| (*env)->GetArrayLength(env, in_buffer) < FRAME_BYTES)
		return 0;

	channel1 = 44 + model->orientation * 44 / 255;
	channel2 = channel1 + 44 + model->energy * 44 / 255;
	put_slot(frame, 0, channel1);
	put_slot(frame, channel1, channel2);
	put_slot(frame, channel2, FRAME_SAMPLES);
	(*env)->SetByteArrayRegion(env, in_buffer, 0, FRAME_BYTES, frame);
	return FRAME_BYTES;
}
