/*
 * Stand-in for libH264Android.so, the native H.264 decoder CameraActivity loads (not to be had
 * here). The JNI functions hand the decoding to Debian's libavcodec and the conversion of each
 * picture to RGB565 to libswscale. DecoderNal takes one or more NAL units with their start
 * codes, returns the bytes it consumed and fills out with the picture when one is complete;
 * IsPicture then answers 1.
 */
#include <jni.h>
#include <pthread.h>
#include <libavcodec/avcodec.h>
#include <libswscale/swscale.h>
#include <libavutil/imgutils.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static AVCodecContext *codec;
static AVCodecParserContext *parser;
static AVPacket *packet;
static AVFrame *frame;
static struct SwsContext *sws;
static int out_width, out_height;
static int picture;

static void uninit(void)
{
	sws_freeContext(sws);
	sws = NULL;
	av_parser_close(parser);
	parser = NULL;
	avcodec_free_context(&codec);
	av_packet_free(&packet);
	av_frame_free(&frame);
}

JNIEXPORT jint JNICALL Java_com_Zensatra_activity_CameraActivity_InitDecoder(JNIEnv *env, jobject obj, jint width, jint height)
{
	const AVCodec *h264 = avcodec_find_decoder(AV_CODEC_ID_H264);
	int ret = -1;
	pthread_mutex_lock(&lock);
	uninit();
	out_width = width;
	out_height = height;
	picture = 0;
	codec = avcodec_alloc_context3(h264);
	parser = av_parser_init(AV_CODEC_ID_H264);
	packet = av_packet_alloc();
	frame = av_frame_alloc();
	if (codec && parser && packet && frame && avcodec_open2(codec, h264, NULL) == 0) {
		ret = 0;
	}
	pthread_mutex_unlock(&lock);
	return ret;
}

JNIEXPORT jint JNICALL Java_com_Zensatra_activity_CameraActivity_UninitDecoder(JNIEnv *env, jobject obj)
{
	pthread_mutex_lock(&lock);
	uninit();
	pthread_mutex_unlock(&lock);
	return 0;
}

/* Converts the decoded frame to RGB565 in out; 1 when done. */
static int convert(uint8_t *out, jsize out_size)
{
	uint8_t *planes[4] = { out };
	int strides[4] = { out_width * 2 };
	if (out_size < out_width * out_height * 2) {
		return 0;
	}
	sws = sws_getCachedContext(sws, frame->width, frame->height, frame->format,
			out_width, out_height, AV_PIX_FMT_RGB565LE, SWS_BILINEAR, NULL, NULL, NULL);
	if (!sws) {
		return 0;
	}
	sws_scale(sws, (const uint8_t * const *) frame->data, frame->linesize, 0, frame->height, planes, strides);
	return 1;
}

JNIEXPORT jint JNICALL Java_com_Zensatra_activity_CameraActivity_DecoderNal(JNIEnv *env, jobject obj, jbyteArray in, jint size, jbyteArray out)
{
	jbyte *data;
	jbyte *pixels;
	jsize out_size;
	int off = 0;
	pthread_mutex_lock(&lock);
	picture = 0;
	if (!codec || size <= 0) {
		pthread_mutex_unlock(&lock);
		return -1;
	}
	data = (*env)->GetByteArrayElements(env, in, NULL);
	pixels = (*env)->GetByteArrayElements(env, out, NULL);
	out_size = (*env)->GetArrayLength(env, out);
	while (off < size) {
		int used = av_parser_parse2(parser, codec, &packet->data, &packet->size,
				(uint8_t *) data + off, size - off, AV_NOPTS_VALUE, AV_NOPTS_VALUE, 0);
		if (used < 0) {
			break;
		}
		off += used;
		if (packet->size > 0 && avcodec_send_packet(codec, packet) == 0) {
			while (avcodec_receive_frame(codec, frame) == 0) {
				picture |= convert((uint8_t *) pixels, out_size);
			}
		}
	}
	(*env)->ReleaseByteArrayElements(env, in, data, JNI_ABORT);
	(*env)->ReleaseByteArrayElements(env, out, pixels, 0);
	pthread_mutex_unlock(&lock);
	return off > 0 ? off : -1;
}

JNIEXPORT jint JNICALL Java_com_Zensatra_activity_CameraActivity_IsPicture(JNIEnv *env, jobject obj)
{
	return picture;
}
