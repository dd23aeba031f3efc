/*
 * Stand-in for the native Blu-ray player: its system natives other than media, titles,
 * applications and file systems. The player's state is kept here and read back:
 * - online (AACS): the disc's volume id, PMSN and content certificate id, derived from the disc
 *   directory; the device binding id, derived from the persistent storage directory; one nonce
 *   and one playback permission per title;
 * - the screen: graphics and video plane resolutions, keep-resolution mode and screen area,
 *   full-screen mode, the frame's paint status; each change of a plane is printed on standard output;
 * - frame-accurate animations: a stand-in frame buffer per animation (its buffers are named by
 *   surface ids, handle << 20 | (buffer + 1)) and a frame clock at the video rate of 24000/1001
 *   frames a second, running from nativeStart; the last finished frame's pixels are kept and
 *   shown where the animation component is painted in the HAVi frame;
 * - security: SHA-1 and Base64, handed on to the JDK;
 * - traces, trace-tool messages and profiling, printed on standard output.
 */
#include <limits.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include "bdjhost.h"

/* ---------------------------------------------------------------- helpers */

static void copy_chars(JNIEnv *env, jstring s, char *buf, size_t size)
{
	const char *chars;

	snprintf(buf, size, "(null)");
	if (s == NULL || (chars = (*env)->GetStringUTFChars(env, s, NULL)) == NULL)
		return;
	snprintf(buf, size, "%s", chars);
	(*env)->ReleaseStringUTFChars(env, s, chars);
}

static jbyteArray new_bytes(JNIEnv *env, const unsigned char *bytes, size_t n)
{
	jbyteArray array = (*env)->NewByteArray(env, (jsize)n);

	if (array != NULL)
		(*env)->SetByteArrayRegion(env, array, 0, (jsize)n, (const jbyte *)bytes);
	return array;
}

static jlong now_ns(void)
{
	struct timespec ts;

	clock_gettime(CLOCK_MONOTONIC, &ts);
	return (jlong)ts.tv_sec * 1000000000 + ts.tv_nsec;
}

/* ---------------------------------------------------------------- SHA-1 and Base64, by the JDK */

/* Calls method on what the static factory of a JDK class gives (e.g. MessageDigest.getInstance("SHA-1")
   or Base64.getEncoder()); NULL with the exception pending when a call throws. */
static jobject call_jdk(JNIEnv *env, const char *cls, const char *factory, const char *factory_sig, jobject factory_arg,
	const char *method, const char *sig, jobject arg)
{
	jclass c = (*env)->FindClass(env, cls);
	jobject o = (*env)->CallStaticObjectMethod(env, c, (*env)->GetStaticMethodID(env, c, factory, factory_sig), factory_arg);

	if (o == NULL)
		return NULL;
	return (*env)->CallObjectMethod(env, o, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, o), method, sig), arg);
}

static jbyteArray sha1(JNIEnv *env, jbyteArray bytes)
{
	return (jbyteArray)call_jdk(env, "java/security/MessageDigest", "getInstance",
		"(Ljava/lang/String;)Ljava/security/MessageDigest;", (*env)->NewStringUTF(env, "SHA-1"), "digest", "([B)[B", bytes);
}

static jstring base64_string(JNIEnv *env, jbyteArray bytes)
{
	return (jstring)call_jdk(env, "java/util/Base64", "getEncoder", "()Ljava/util/Base64$Encoder;", NULL,
		"encodeToString", "([B)Ljava/lang/String;", bytes);
}

/* ---------------------------------------------------------------- com.syrafen.java.lang.SonicSecurityManager */

JNIEXPORT jstring JNICALL Java_com_syrafen_java_lang_SonicSecurityManager_computeBase64SHA1(JNIEnv *env, jclass cls, jbyteArray bytes)
{
	jbyteArray digest = sha1(env, bytes);

	return digest == NULL ? NULL : base64_string(env, digest);
}

JNIEXPORT jbyteArray JNICALL Java_com_syrafen_java_lang_SonicSecurityManager_computeSHA1(JNIEnv *env, jclass cls, jbyteArray bytes)
{
	return sha1(env, bytes);
}

JNIEXPORT jstring JNICALL Java_com_syrafen_java_lang_SonicSecurityManager_encodeBase64(JNIEnv *env, jclass cls, jbyteArray bytes)
{
	return base64_string(env, bytes);
}

/* Decodes Base64 text with the MIME decoder, which skips white space (as in XML files). */
JNIEXPORT jbyteArray JNICALL Java_com_syrafen_java_lang_SonicSecurityManager_decodeBase64(JNIEnv *env, jclass cls, jstring text)
{
	return (jbyteArray)call_jdk(env, "java/util/Base64", "getMimeDecoder", "()Ljava/util/Base64$Decoder;", NULL,
		"decode", "(Ljava/lang/String;)[B", text);
}

/* ---------------------------------------------------------------- com.jalbevio.bluray.online */

#define MAX_TITLES	256
#define NONCE_SIZE	16

static pthread_mutex_t online_lock = PTHREAD_MUTEX_INITIALIZER;

static struct permission {
	int title;
	int has_nonce;		/* a nonce was given out and awaits its reply */
	int granted;		/* playback permission set by a valid reply */
	unsigned char nonce[NONCE_SIZE];
} permissions[MAX_TITLES];
static int npermissions;

/* A title's entry, added when asked to; NULL when the table is full. Called with online_lock held. */
static struct permission *permission_of(int title, int add)
{
	int i;

	for (i = 0; i < npermissions; i++)
		if (permissions[i].title == title)
			return &permissions[i];
	if (!add || npermissions == MAX_TITLES)
		return NULL;
	memset(&permissions[npermissions], 0, sizeof permissions[npermissions]);
	permissions[npermissions].title = title;
	return &permissions[npermissions++];
}

static void random_bytes(unsigned char *out, size_t n)
{
	FILE *f = fopen("/dev/urandom", "rb");

	if (f == NULL || fread(out, 1, n, f) < n)
		memset(out, 0, n);
	if (f != NULL)
		fclose(f);
}

/* An id derived from a directory of the player: SHA-1 of "label:directory", cut to n (at most 20) bytes. */
static jbyteArray derived_id(JNIEnv *env, const char *label, const char *dir, size_t n)
{
	char path[PATH_MAX], text[PATH_MAX + 64];
	jbyte digest[20];
	jbyteArray full;

	if (realpath(dir, path) == NULL)
		snprintf(path, sizeof path, "%s", dir);
	snprintf(text, sizeof text, "%s:%s", label, path);
	full = sha1(env, new_bytes(env, (const unsigned char *)text, strlen(text)));
	if (full == NULL)
		return NULL;
	(*env)->GetByteArrayRegion(env, full, 0, (jsize)n, digest);
	return new_bytes(env, (const unsigned char *)digest, n);
}

JNIEXPORT jbyteArray JNICALL Java_com_jalbevio_bluray_online_EnablePermission_nativeGetNonce(JNIEnv *env, jobject self, jint title)
{
	unsigned char nonce[NONCE_SIZE];
	struct permission *p;

	random_bytes(nonce, sizeof nonce);
	pthread_mutex_lock(&online_lock);
	p = permission_of(title, 1);
	if (p != NULL) {
		memcpy(p->nonce, nonce, sizeof nonce);
		p->has_nonce = 1;
	}
	pthread_mutex_unlock(&online_lock);
	return p == NULL ? NULL : new_bytes(env, nonce, sizeof nonce);
}

/* A reply is valid when it answers a nonce given out for the title and is a non-empty message
   of at least a nonce's length (the all-zero reply stands for none); each nonce takes one reply. */
JNIEXPORT jboolean JNICALL Java_com_jalbevio_bluray_online_EnablePermission_nativeSetPermission(JNIEnv *env, jobject self, jint title, jbyteArray message)
{
	struct permission *p;
	int valid = 0, i;
	jsize n;

	if (message != NULL && (n = (*env)->GetArrayLength(env, message)) >= NONCE_SIZE) {
		jbyte *m = (*env)->GetByteArrayElements(env, message, NULL);
		if (m != NULL) {
			for (i = 0; i < n && !valid; i++)
				valid = m[i] != 0;
			(*env)->ReleaseByteArrayElements(env, message, m, JNI_ABORT);
		}
	}
	pthread_mutex_lock(&online_lock);
	p = permission_of(title, 0);
	if (p == NULL || !p->has_nonce) {
		valid = 0;
	} else {
		p->has_nonce = 0;
		if (valid)
			p->granted = 1;
	}
	pthread_mutex_unlock(&online_lock);
	return valid ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_jalbevio_bluray_online_EnablePermission_nativeCheckPermission(JNIEnv *env, jobject self, jint title)
{
	struct permission *p;
	int granted;

	pthread_mutex_lock(&online_lock);
	p = permission_of(title, 0);
	granted = p != NULL && p->granted;
	pthread_mutex_unlock(&online_lock);
	return granted ? JNI_TRUE : JNI_FALSE;
}

/* Permissions are kept for this session only: none is cached. */
JNIEXPORT jboolean JNICALL Java_com_jalbevio_bluray_online_EnablePermission_nativeIsCacheable(JNIEnv *env, jobject self)
{
	return JNI_FALSE;
}

JNIEXPORT jbyteArray JNICALL Java_com_jalbevio_bluray_online_ContentAttribute_getContentCertID(JNIEnv *env, jobject self)
{
	return derived_id(env, "ContentCertID", bdj_vfs_root, 6);
}

JNIEXPORT jbyteArray JNICALL Java_com_jalbevio_bluray_online_DeviceAttribute_getDeviceBindingID(JNIEnv *env, jobject self)
{
	return derived_id(env, "DeviceBindingID", bdj_persistent_root, 16);
}

JNIEXPORT jbyteArray JNICALL Java_com_jalbevio_bluray_online_MediaAttribute_getVolumeID(JNIEnv *env, jobject self)
{
	return derived_id(env, "VolumeID", bdj_vfs_root, 16);
}

JNIEXPORT jbyteArray JNICALL Java_com_jalbevio_bluray_online_MediaAttribute_getPMSN(JNIEnv *env, jobject self)
{
	return derived_id(env, "PMSN", bdj_vfs_root, 16);
}

/* ---------------------------------------------------------------- the screen */

static pthread_mutex_t screen_lock = PTHREAD_MUTEX_INITIALIZER;

static struct {
	int graphics_w, graphics_h, graphics_par_w, graphics_par_h;
	int video_w, video_h, video_par_w, video_par_h;
	int keep, keep_w, keep_h, use_area;
	float area_x, area_y, area_w, area_h;
	int full_screen;
	int painting;
	long paints;
} screen = {
	.graphics_w = 1920, .graphics_h = 1080, .graphics_par_w = 1, .graphics_par_h = 1,
	.video_w = 1920, .video_h = 1080, .video_par_w = 1, .video_par_h = 1,
	.area_w = 1, .area_h = 1, .full_screen = 1
};

/* The frame brackets each paint: true before, false after. Composition always proceeds. */
JNIEXPORT jboolean JNICALL Java_com_renvira_havi_ui_DefaultFrame_getPaintStatus(JNIEnv *env, jobject self, jboolean painting)
{
	pthread_mutex_lock(&screen_lock);
	if (screen.painting && !painting)
		screen.paints++;
	screen.painting = painting;
	pthread_mutex_unlock(&screen_lock);
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_renvira_havi_ui_port_generic_GraphicsDevice_switchResolution(JNIEnv *env, jobject self, jint w, jint h, jint par_w, jint par_h)
{
	if (w <= 0 || h <= 0 || par_w <= 0 || par_h <= 0)
		return JNI_FALSE;
	pthread_mutex_lock(&screen_lock);
	screen.graphics_w = w;
	screen.graphics_h = h;
	screen.graphics_par_w = par_w;
	screen.graphics_par_h = par_h;
	pthread_mutex_unlock(&screen_lock);
	printf("bdjhost: graphics plane %dx%d, pixel aspect %d:%d\n", w, h, par_w, par_h);
	fflush(stdout);
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_renvira_havi_ui_port_generic_VideoDevice_switchResolution(JNIEnv *env, jobject self, jint w, jint h, jint par_w, jint par_h)
{
	if (w <= 0 || h <= 0 || par_w <= 0 || par_h <= 0)
		return JNI_FALSE;
	pthread_mutex_lock(&screen_lock);
	screen.video_w = w;
	screen.video_h = h;
	screen.video_par_w = par_w;
	screen.video_par_h = par_h;
	pthread_mutex_unlock(&screen_lock);
	printf("bdjhost: video plane %dx%d, pixel aspect %d:%d\n", w, h, par_w, par_h);
	fflush(stdout);
	return JNI_TRUE;
}

/* The size of the video the device takes in: the video plane's resolution. */
JNIEXPORT jobject JNICALL Java_com_renvira_havi_ui_port_generic_VideoDevice_getDeviceInputVideoSize(JNIEnv *env, jobject self)
{
	jclass cls = (*env)->FindClass(env, "java/awt/Dimension");
	jmethodID ctor;
	int w, h;

	if (cls == NULL || (ctor = (*env)->GetMethodID(env, cls, "<init>", "(II)V")) == NULL)
		return NULL;
	pthread_mutex_lock(&screen_lock);
	w = screen.video_w;
	h = screen.video_h;
	pthread_mutex_unlock(&screen_lock);
	return (*env)->NewObject(env, cls, ctor, w, h);
}

static void keep_resolution(jboolean keep, jint w, jint h, jboolean use_area, jfloat x, jfloat y, jfloat aw, jfloat ah)
{
	pthread_mutex_lock(&screen_lock);
	screen.keep = keep;
	screen.keep_w = w;
	screen.keep_h = h;
	screen.use_area = use_area;
	screen.area_x = x;
	screen.area_y = y;
	screen.area_w = aw;
	screen.area_h = ah;
	pthread_mutex_unlock(&screen_lock);
	printf("bdjhost: keep resolution %s %dx%d, screen area %s %g,%g %gx%g\n", keep ? "on" : "off", w, h,
		use_area ? "on" : "off", x, y, aw, ah);
	fflush(stdout);
}

static void full_screen(jboolean on)
{
	pthread_mutex_lock(&screen_lock);
	screen.full_screen = on;
	pthread_mutex_unlock(&screen_lock);
	printf("bdjhost: full screen %s\n", on ? "on" : "off");
	fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_renvira_havi_ui_port_generic_VideoDevice_configureKeepResolution(JNIEnv *env, jobject self,
	jboolean keep, jint w, jint h, jboolean use_area, jfloat x, jfloat y, jfloat aw, jfloat ah)
{
	keep_resolution(keep, w, h, use_area, x, y, aw, ah);
}

JNIEXPORT void JNICALL Java_com_renvira_havi_ui_port_generic_VideoDevice_setFullScreenMode(JNIEnv *env, jobject self, jboolean on)
{
	full_screen(on);
}

JNIEXPORT void JNICALL Java_com_syrafen_blurayemulator_BDJEmulator_configureKeepResolution(JNIEnv *env, jobject self,
	jboolean keep, jint w, jint h, jboolean use_area, jfloat x, jfloat y, jfloat aw, jfloat ah)
{
	keep_resolution(keep, w, h, use_area, x, y, aw, ah);
}

JNIEXPORT void JNICALL Java_com_syrafen_blurayemulator_BDJEmulator_setFullScreenMode(JNIEnv *env, jobject self, jboolean on)
{
	full_screen(on);
}

/* ---------------------------------------------------------------- org.bluray.ui.SyncFrameAccurateAnimation */

#define MAX_FAA		64
#define MAX_BUFFERS	(1 << 20)
#define RATE_NUM	24000
#define RATE_DEN	1001

static pthread_mutex_t faa_lock = PTHREAD_MUTEX_INITIALIZER;

static struct faa {
	int used;
	int width, height, nbuf;
	int *repeat;		/* video frames each buffer's animation frame is shown, NULL for 1 each */
	jlong cycle;		/* video frames of one pass over the buffers */
	int scale, priority;
	jlong start_ns, stop_ns;	/* the timer's start and stop times, 0 for none */
	int running;
	jlong t0;		/* when the running animation started */
	jlong completed;	/* frames completed in earlier runs */
	jlong drawing;		/* frame being drawn, -1 for none */
	jlong finished;		/* last frame finished, -1 for none */
	int x, y, w, h, visible;
	long paints;
	jobject shown;		/* the last finished frame's pixels (a global BufferedImage), NULL for none */
} faas[MAX_FAA];

/* The animation of this object (mNativeFAA), locked; NULL (unlocked) when it has none. */
static struct faa *faa_of(JNIEnv *env, jobject self)
{
	jfieldID id = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "mNativeFAA", "I");
	jint handle;

	if (id == NULL)
		return NULL;
	handle = (*env)->GetIntField(env, self, id);
	if (handle < 1 || handle > MAX_FAA)
		return NULL;
	pthread_mutex_lock(&faa_lock);
	if (!faas[handle - 1].used) {
		pthread_mutex_unlock(&faa_lock);
		return NULL;
	}
	return &faas[handle - 1];
}

static void faa_unlock(void)
{
	pthread_mutex_unlock(&faa_lock);
}

/* Video frames elapsed in the current run, within the timer's span when it has one. */
static jlong video_ticks(const struct faa *a)
{
	jlong elapsed = now_ns() - a->t0;

	if (a->stop_ns > a->start_ns && elapsed > a->stop_ns - a->start_ns)
		elapsed = a->stop_ns - a->start_ns;
	return elapsed < 0 ? 0 : elapsed / 1000 * RATE_NUM / (RATE_DEN * 1000000LL);
}

/* The video frame at which an animation frame is first shown. */
static jlong frame_start(const struct faa *a, jlong frame)
{
	jlong tick;
	int i;

	if (a->repeat == NULL)
		return frame;
	tick = frame / a->nbuf * a->cycle;
	for (i = 0; i < frame % a->nbuf; i++)
		tick += a->repeat[i];
	return tick;
}

/* Animation frames whose showing has ended after some video frames. */
static jlong frames_done(const struct faa *a, jlong ticks)
{
	jlong done, rest;
	int i;

	if (a->repeat == NULL)
		return ticks;
	done = ticks / a->cycle * a->nbuf;
	rest = ticks % a->cycle;
	for (i = 0; i < a->nbuf && rest >= a->repeat[i]; i++) {
		rest -= a->repeat[i];
		done++;
	}
	return done;
}

JNIEXPORT jint JNICALL Java_org_bluray_ui_SyncFrameAccurateAnimation_createNativeFAA(JNIEnv *env, jobject self,
	jint height, jint width, jint nbuf, jlong start, jlong stop, jintArray repeat, jint scale, jint priority)
{
	int *counts = NULL;
	jlong cycle = nbuf;
	int i, handle = 0;

	if (nbuf < 1 || nbuf >= MAX_BUFFERS)
		return 0;
	if (repeat != NULL) {
		if ((*env)->GetArrayLength(env, repeat) != nbuf || (counts = malloc(sizeof *counts * (size_t)nbuf)) == NULL)
			return 0;
		(*env)->GetIntArrayRegion(env, repeat, 0, nbuf, counts);
		for (cycle = 0, i = 0; i < nbuf; i++) {
			if (counts[i] < 1)
				counts[i] = 1;
			cycle += counts[i];
		}
	}
	pthread_mutex_lock(&faa_lock);
	for (i = 0; i < MAX_FAA && faas[i].used; i++)
		;
	if (i < MAX_FAA) {
		struct faa *a = &faas[i];
		memset(a, 0, sizeof *a);
		a->used = 1;
		a->width = width;
		a->height = height;
		a->nbuf = nbuf;
		a->repeat = counts;
		a->cycle = cycle;
		a->scale = scale;
		a->priority = priority;
		a->start_ns = start;
		a->stop_ns = stop;
		a->drawing = -1;
		a->finished = -1;
		a->w = width;
		a->h = height;
		a->visible = 1;
		handle = i + 1;
	}
	pthread_mutex_unlock(&faa_lock);
	if (handle == 0)
		free(counts);
	return handle;
}

JNIEXPORT jint JNICALL Java_org_bluray_ui_SyncFrameAccurateAnimation_getBufferNumber(JNIEnv *env, jobject self, jlong frame)
{
	struct faa *a;
	jint buffer;

	if (frame < 0) {
		throw_new(env, "java/lang/IllegalArgumentException", "negative frame number");
		return -1;
	}
	if ((a = faa_of(env, self)) == NULL)
		return -1;
	buffer = (jint)(frame % a->nbuf);
	faa_unlock();
	return buffer;
}

/* Locks the frame's buffer for drawing and names it by its surface id; 0 when there is none. */
JNIEXPORT jint JNICALL Java_org_bluray_ui_SyncFrameAccurateAnimation_startDrawingNative(JNIEnv *env, jobject self, jlong frame)
{
	struct faa *a;
	jint surface;

	if (frame < 0) {
		throw_new(env, "java/lang/IllegalArgumentException", "negative frame number");
		return 0;
	}
	if ((a = faa_of(env, self)) == NULL)
		return 0;
	a->drawing = frame;
	surface = (jint)((a - faas + 1) << 20 | (frame % a->nbuf + 1));
	faa_unlock();
	return surface;
}

/* The size of a drawing surface: the frame of the animation that names it (handle << 20); 0 for none. */
JNIEXPORT jint JNICALL Java_com_syrafen_awt_SonicGraphics_getSurfaceWidth(JNIEnv *env, jclass cls, jint surface)
{
	return surface >> 20 < 1 || surface >> 20 > MAX_FAA ? 0 : faas[(surface >> 20) - 1].width;
}

JNIEXPORT jint JNICALL Java_com_syrafen_awt_SonicGraphics_getSurfaceHeight(JNIEnv *env, jclass cls, jint surface)
{
	return surface >> 20 < 1 || surface >> 20 > MAX_FAA ? 0 : faas[(surface >> 20) - 1].height;
}

/* The pixels of the frame being drawn: the buffer of the SonicGraphics that startDrawing handed out. */
static jobject drawn_pixels(JNIEnv *env, jobject self)
{
	jobject g = (*env)->GetObjectField(env, self, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self),
		"mLastFrameGraphics", "Lcom/syrafen/awt/SonicGraphics;"));

	if (g == NULL)
		return NULL;
	return (*env)->GetObjectField(env, g, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, g), "mImage", "Ljava/awt/image/BufferedImage;"));
}

/* Hands the drawn frame over, to be shown from the next paint: true when it is ready before its video frame is shown. */
static jboolean finish_frame(JNIEnv *env, jobject self, jlong frame)
{
	jobject pixels = drawn_pixels(env, self), old;
	struct faa *a = faa_of(env, self);
	jboolean in_time;

	if (a == NULL)
		return JNI_FALSE;
	if (a->drawing != frame) {
		faa_unlock();
		throw_new(env, "java/lang/IllegalArgumentException", "frame not being drawn");
		return JNI_FALSE;
	}
	a->drawing = -1;
	a->finished = frame;
	old = a->shown;
	a->shown = pixels == NULL ? NULL : (*env)->NewGlobalRef(env, pixels);
	in_time = !a->running || video_ticks(a) <= frame_start(a, frame);
	faa_unlock();
	if (old != NULL)
		(*env)->DeleteGlobalRef(env, old);
	(*env)->CallVoidMethod(env, self, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), "repaint", "()V"));
	return in_time;
}

JNIEXPORT jboolean JNICALL Java_org_bluray_ui_SyncFrameAccurateAnimation_finishDrawingNative(JNIEnv *env, jobject self, jlong frame)
{
	return finish_frame(env, self, frame);
}

JNIEXPORT jboolean JNICALL Java_org_bluray_ui_SyncFrameAccurateAnimation_finishDrawingRectNative(JNIEnv *env, jobject self,
	jlong frame, jint x, jint y, jint height, jint width)
{
	struct faa *a = faa_of(env, self);
	int inside;

	if (a == NULL)
		return JNI_FALSE;
	inside = x >= 0 && y >= 0 && width >= 0 && height >= 0 && (jlong)x + width <= a->width && (jlong)y + height <= a->height;
	faa_unlock();
	if (!inside) {
		throw_new(env, "java/lang/IllegalArgumentException", "update area outside the frame");
		return JNI_FALSE;
	}
	return finish_frame(env, self, frame);
}

JNIEXPORT void JNICALL Java_org_bluray_ui_SyncFrameAccurateAnimation_nativeStart(JNIEnv *env, jobject self)
{
	struct faa *a = faa_of(env, self);

	if (a == NULL)
		return;
	if (!a->running) {
		a->running = 1;
		a->t0 = now_ns();
	}
	faa_unlock();
}

JNIEXPORT void JNICALL Java_org_bluray_ui_SyncFrameAccurateAnimation_nativeStop(JNIEnv *env, jobject self)
{
	struct faa *a = faa_of(env, self);

	if (a == NULL)
		return;
	if (a->running) {
		a->completed += frames_done(a, video_ticks(a));
		a->running = 0;
	}
	faa_unlock();
}

JNIEXPORT jfloat JNICALL Java_org_bluray_ui_SyncFrameAccurateAnimation_getFrameRate(JNIEnv *env, jobject self)
{
	return (jfloat)RATE_NUM / RATE_DEN;
}

JNIEXPORT jboolean JNICALL Java_org_bluray_ui_SyncFrameAccurateAnimation_isAnimated(JNIEnv *env, jobject self)
{
	struct faa *a = faa_of(env, self);
	int running;

	if (a == NULL)
		return JNI_FALSE;
	running = a->running;
	faa_unlock();
	return running ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_org_bluray_ui_SyncFrameAccurateAnimation_setThreadPriority(JNIEnv *env, jobject self, jint priority)
{
	struct faa *a;

	if (priority < 1 || priority > 10) {
		throw_new(env, "java/lang/IllegalArgumentException", "thread priority out of range");
		return;
	}
	if ((a = faa_of(env, self)) == NULL)
		return;
	a->priority = priority;
	faa_unlock();
}

JNIEXPORT jint JNICALL Java_org_bluray_ui_SyncFrameAccurateAnimation_getThreadPriority(JNIEnv *env, jobject self)
{
	struct faa *a = faa_of(env, self);
	jint priority;

	if (a == NULL)
		return 5;
	priority = a->priority;
	faa_unlock();
	return priority;
}

/* The player shows the last finished frame in the component's place. */
JNIEXPORT void JNICALL Java_org_bluray_ui_SyncFrameAccurateAnimation_paint(JNIEnv *env, jobject self, jobject g)
{
	struct faa *a = faa_of(env, self);
	jobject pixels;

	if (a == NULL)
		return;
	a->paints++;
	pixels = a->shown == NULL ? NULL : (*env)->NewLocalRef(env, a->shown);
	faa_unlock();
	if (pixels != NULL)
		(*env)->CallBooleanMethod(env, g, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, g), "drawImage",
			"(Ljava/awt/Image;IILjava/awt/image/ImageObserver;)Z"), pixels, 0, 0, NULL);
}

JNIEXPORT void JNICALL Java_org_bluray_ui_SyncFrameAccurateAnimation_setStartStopTimes(JNIEnv *env, jobject self, jlong start, jlong stop)
{
	struct faa *a = faa_of(env, self);

	if (a == NULL)
		return;
	a->start_ns = start;
	a->stop_ns = stop;
	faa_unlock();
}

JNIEXPORT jlong JNICALL Java_org_bluray_ui_SyncFrameAccurateAnimation_getCompletedFrameCount(JNIEnv *env, jobject self)
{
	struct faa *a = faa_of(env, self);
	jlong count;

	if (a == NULL)
		return 0;
	count = a->completed + (a->running ? frames_done(a, video_ticks(a)) : 0);
	faa_unlock();
	return count;
}

JNIEXPORT void JNICALL Java_org_bluray_ui_SyncFrameAccurateAnimation_nativeDestroy(JNIEnv *env, jobject self)
{
	struct faa *a = faa_of(env, self);

	if (a == NULL)
		return;
	free(a->repeat);
	if (a->shown != NULL)
		(*env)->DeleteGlobalRef(env, a->shown);
	memset(a, 0, sizeof *a);
	faa_unlock();
}

/* Called once before the animation exists (from the constructor's setSize): nothing to keep then. */
JNIEXPORT void JNICALL Java_org_bluray_ui_SyncFrameAccurateAnimation_nativeSetBounds(JNIEnv *env, jobject self, jint x, jint y, jint w, jint h)
{
	struct faa *a = faa_of(env, self);

	if (a == NULL)
		return;
	a->x = x;
	a->y = y;
	a->w = w;
	a->h = h;
	faa_unlock();
}

JNIEXPORT void JNICALL Java_org_bluray_ui_SyncFrameAccurateAnimation_nativeSetVisible(JNIEnv *env, jobject self, jboolean visible)
{
	struct faa *a = faa_of(env, self);

	if (a == NULL)
		return;
	a->visible = visible;
	faa_unlock();
}

/* ---------------------------------------------------------------- traces, messages, profiling */

#define MAX_TRACERS	1024
#define MAX_PROFILES	64

static pthread_mutex_t trace_lock = PTHREAD_MUTEX_INITIALIZER;

static struct tracer {
	int id;
	char name[256];
} tracers[MAX_TRACERS];
static int next_tracer = 1;

static struct profile {
	char name[128];
	int running;
	jlong started;
	jlong total_ns;
	long runs;
} profiles[MAX_PROFILES];
static int nprofiles;

static void tracer_name(int id, char *buf, size_t size)
{
	struct tracer *t = &tracers[(unsigned)id % MAX_TRACERS];

	snprintf(buf, size, "%s", id > 0 && t->id == id ? t->name : "?");
}

JNIEXPORT jint JNICALL Java_com_syrafen_util_BDJ_1Trace_BDJ_1TraceEnter(JNIEnv *env, jobject self, jstring category, jstring name)
{
	char cat[128], nm[256];
	struct tracer *t;
	int id;

	copy_chars(env, category, cat, sizeof cat);
	copy_chars(env, name, nm, sizeof nm);
	pthread_mutex_lock(&trace_lock);
	id = next_tracer;
	next_tracer = next_tracer == INT_MAX ? 1 : next_tracer + 1;
	t = &tracers[id % MAX_TRACERS];
	t->id = id;
	snprintf(t->name, sizeof t->name, "%s", nm);
	pthread_mutex_unlock(&trace_lock);
	printf("BDJ_Trace enter #%d [%s] %s\n", id, cat, nm);
	fflush(stdout);
	return id;
}

JNIEXPORT void JNICALL Java_com_syrafen_util_BDJ_1Trace_BDJ_1TraceExit(JNIEnv *env, jobject self, jint id)
{
	char nm[256];

	pthread_mutex_lock(&trace_lock);
	tracer_name(id, nm, sizeof nm);
	tracers[(unsigned)id % MAX_TRACERS].id = 0;
	pthread_mutex_unlock(&trace_lock);
	printf("BDJ_Trace exit #%d %s\n", id, nm);
	fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_syrafen_util_BDJ_1Trace_BDJ_1TraceInfo(JNIEnv *env, jobject self, jint id, jstring argument)
{
	char nm[256], arg[1024];

	copy_chars(env, argument, arg, sizeof arg);
	pthread_mutex_lock(&trace_lock);
	tracer_name(id, nm, sizeof nm);
	pthread_mutex_unlock(&trace_lock);
	printf("BDJ_Trace info #%d %s: %s\n", id, nm, arg);
	fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_syrafen_util_logging_Logger_nativeTraceToolMessage(JNIEnv *env, jobject self, jint code, jstring arg)
{
	char text[1024];

	copy_chars(env, arg, text, sizeof text);
	printf("TraceTool %d: %s\n", code, text);
	fflush(stdout);
}

/* A profile's entry, added when asked to; NULL when missing or the table is full. Called with trace_lock held. */
static struct profile *profile_of(const char *name, int add)
{
	int i;

	for (i = 0; i < nprofiles; i++)
		if (strcmp(profiles[i].name, name) == 0)
			return &profiles[i];
	if (!add || nprofiles == MAX_PROFILES)
		return NULL;
	memset(&profiles[nprofiles], 0, sizeof profiles[nprofiles]);
	snprintf(profiles[nprofiles].name, sizeof profiles[nprofiles].name, "%s", name);
	return &profiles[nprofiles++];
}

JNIEXPORT void JNICALL Java_com_syrafen_util_NativeUtils_startProfiling(JNIEnv *env, jclass cls, jstring name)
{
	char nm[128];
	struct profile *p;

	copy_chars(env, name, nm, sizeof nm);
	pthread_mutex_lock(&trace_lock);
	p = profile_of(nm, 1);
	if (p != NULL) {
		p->running = 1;
		p->started = now_ns();
	}
	pthread_mutex_unlock(&trace_lock);
	printf("Profiling start %s\n", nm);
	fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_syrafen_util_NativeUtils_stopProfiling(JNIEnv *env, jclass cls, jstring name)
{
	char nm[128];
	struct profile *p;
	jlong ns = -1;

	copy_chars(env, name, nm, sizeof nm);
	pthread_mutex_lock(&trace_lock);
	p = profile_of(nm, 0);
	if (p != NULL && p->running) {
		ns = now_ns() - p->started;
		p->total_ns += ns;
		p->runs++;
		p->running = 0;
	}
	pthread_mutex_unlock(&trace_lock);
	if (ns < 0)
		printf("Profiling stop %s: not started\n", nm);
	else
		printf("Profiling stop %s: %.3f ms\n", nm, ns / 1e6);
	fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_syrafen_util_NativeUtils_dumpProfiling(JNIEnv *env, jclass cls)
{
	int i;

	pthread_mutex_lock(&trace_lock);
	printf("Profiling: %d profile%s\n", nprofiles, nprofiles == 1 ? "" : "s");
	for (i = 0; i < nprofiles; i++)
		printf("Profiling %s: %ld run%s, %.3f ms%s\n", profiles[i].name, profiles[i].runs, profiles[i].runs == 1 ? "" : "s",
			profiles[i].total_ns / 1e6, profiles[i].running ? " (running)" : "");
	fflush(stdout);
	pthread_mutex_unlock(&trace_lock);
}

JNIEXPORT void JNICALL Java_com_syrafen_util_NativeUtils_clearProfiling(JNIEnv *env, jclass cls)
{
	pthread_mutex_lock(&trace_lock);
	nprofiles = 0;
	pthread_mutex_unlock(&trace_lock);
	printf("Profiling cleared\n");
	fflush(stdout);
}
