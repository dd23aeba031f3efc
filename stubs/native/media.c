/*
 * Stand-in for the native Blu-ray player: playback, titles and the player's registers.
 * The real player decodes and presents the disc; this stand-in keeps the presentation's state
 * and answers from it: the current title, playlist, play item and mark, the media time running
 * with the clock (CLOCK_MONOTONIC) at the current rate, the stop time, the four mixers, panning,
 * the selected streams, angle, subtitles and PiP, the video transformations, the UO mask, the
 * media-time cues, the sounds and drip feeds, and the 128 PSRs.
 * A player thread, started when playback first starts, reports what the running clock reaches
 * as the real player does: play items, marks and the end of a playlist, the stop time and the
 * end of sounds through TitleManager, cues through MediaTimeEventControlImpl.
 * The disc's titles and playlists come from the launcher's bdjhost.Disc (no data when it is
 * absent); the streams of a play item, which that table does not give, are the fixed set below.
 */
#define _POSIX_C_SOURCE 200809L
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>
#include <time.h>
#include "bdjhost.h"
#include "media.h"

#define SCREEN_W 1920
#define SCREEN_H 1080
#define MAX_ITEMS 256
#define MAX_MARKS 256
#define MAX_CUES 256
#define MAX_SOUNDS 32
#define MAX_DRIPS 8
#define MAX_EVENTS (MAX_ITEMS + MAX_MARKS + MAX_CUES + MAX_SOUNDS + 4)
#define NUM_PSR 128
#define NUM_UO 64
#define CONTROLLER_STARTED 600	/* javax.media.Controller.Started */
#define MIN_DB -96.0	/* the level is 0 at and below this gain */
#define MIN_SCALE 0.25f
#define MAX_SCALE 2.0f
#define MAX_RATE 32.0f
#define TICK_NS 20000000	/* the player thread looks at the clock every 20 ms */

/* The JNI name of a native method: NATIVE(Java_package_Class, _method). */
#define PASTE(a, b) a##b
#define NATIVE(CLASS, NAME) PASTE(CLASS, NAME)

/* ---- the disc's streams (the same for every play item) ---- */

enum { S_VIDEO, S_AUDIO, S_PG, S_AUDIO2, S_VIDEO2 };

static const struct stream {
	int kind;
	int coding;	/* stream coding type, as TitleComponentImpl decodes it */
	const char *lang;
} streams[] = {
	{ S_VIDEO, 0x1b, "" },		/* MPEG-4 AVC primary video */
	{ S_AUDIO, 0x81, "eng" },	/* Dolby Digital primary audio */
	{ S_AUDIO, 0x81, "fra" },
	{ S_PG, 0x90, "eng" },		/* presentation graphics subtitles */
	{ S_PG, 0x90, "fra" },
	{ S_AUDIO2, 0xa1, "eng" },	/* Dolby Digital Plus secondary audio (commentary) */
	{ S_VIDEO2, 0x1b, "" },		/* MPEG-4 AVC secondary video (PiP) */
};
#define NUM_STREAMS ((int)(sizeof streams / sizeof streams[0]))

static const char *const stream_tags[] = { "V1:", "A1:", "P:", "A2:", "V2:" };

/* ---- the player's state; every field is guarded by lock ---- */

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

/* Initial values per BD-ROM: streams unselected, angle 1, title 0xFFFF (first play), no chapter,
   languages "eng", country "us", region A, profile 2 version 2.0. */
static jint psr[NUM_PSR] = {
	[0] = 1, [1] = 0xff, [2] = 0x0fff0fff, [3] = 1, [4] = 0xffff, [5] = 0xffff,
	[10] = 0xffff, [12] = 0xff, [13] = 0xff, [14] = 0xffff, [15] = 0xaaaa,
	[16] = 0x656e67, [17] = 0x656e67, [18] = 0x656e67, [19] = 0x7573, [20] = 0x01,
	[29] = 0x03, [30] = 0x1ffff, [31] = 0x00030200,
};

struct playlist {
	int id;		/* -1: no playlist */
	int n_items;
	double item_start[MAX_ITEMS + 1];	/* seconds from the playlist's start; the last is its end */
	int n_marks;
	double marks[MAX_MARKS];
	jlong uo_mask[MAX_ITEMS];	/* a play item's masked user operations, bit n = UO n */
};

static struct {
	struct playlist pl;
	int item, mark;
	int playing;
	double base, since, rate;	/* media time = base + (clock - since) * rate while playing */
	double started_at;
	double stop;			/* 0: no stop time */
	int stop_fired;
	double checked;			/* media time up to which events were reported */
	int inclusive;			/* report events at exactly `checked` too (after an open or seek) */
	int item_pending;		/* a play item event is owed (the item changed by a jump) */
	jweak owner, opened;		/* the presenting BDPlayer and the locator it opened */
	int pending_playlist;		/* from TitleManager.setPlayList, for the title selection that follows */
	int subtitles_available;
	jlong uo_told;			/* the UO mask last reported as the presented one */
} pb = { .pl = { .id = -1 }, .item = -1, .mark = -1, .rate = 1.0, .pending_playlist = -1 };

enum { MIX_OVERALL, MIX_PRIMARY, MIX_SECONDARY, MIX_SOUND };

static struct mixer {
	double db;
	float level;
	int mute;
} mixers[4] = { { 0, 1, 0 }, { 0, 1, 0 }, { 0, 1, 0 }, { 0, 1, 0 } };

static float pan_left_right, pan_front_rear;
static int metadata_on = 1;

struct rect {
	int x, y, w, h;
};

struct video {
	int in_w, in_h;
	struct rect clip;
	float x, y;		/* normalized screen position of the clipped video's top left */
	float sx, sy;
};

#define PRIMARY_DEFAULT { 1920, 1080, { 0, 0, 1920, 1080 }, 0, 0, 1, 1 }
#define PIP_DEFAULT { 960, 540, { 0, 0, 960, 540 }, 0.5f, 0.5f, 1, 1 }
static struct video primary = PRIMARY_DEFAULT, pip = PIP_DEFAULT;
static int pip_full_screen;

enum { ASYNC_STOPPED, ASYNC_PLAYING, ASYNC_PAUSED };
static int async_state;
static double async_base, async_since;

static struct cue {
	int used;
	jweak control;		/* the MediaTimeEventControlImpl; weak, so that it can be finalized */
	jweak player;		/* its player (mBDPlayer), NULL when it has none */
	jobject listener;
	jlong time;
	int id;
} cues[MAX_CUES];

static struct sound {
	int used;
	jweak player;
	int audio;		/* 1: an AudioPlayer clip, 0: a sound of sound.bdmv */
	int code;		/* what TitleManager.notifyEndOfSoundEvent gets */
	double duration, pos, since;
	double checked;		/* clip position up to which its cues were reported */
	int playing, finished;
} sounds[MAX_SOUNDS];
static int next_buffer = 1;

static struct drip {
	int used;
	jweak player;
	jobject source;
} drips[MAX_DRIPS];

static int thread_running;

/* ---- small helpers ---- */

static double now(void)
{
	struct timespec ts;

	clock_gettime(CLOCK_MONOTONIC, &ts);
	return ts.tv_sec + ts.tv_nsec / 1e9;
}

static double clampd(double v, double lo, double hi)
{
	return v < lo ? lo : v > hi ? hi : v;
}

static int clampi(int v, int lo, int hi)
{
	return v < lo ? lo : v > hi ? hi : v;
}

/* e^x and ln x, so that the library needs no libm */
static double exp_(double x)
{
	const double ln2 = 0.69314718055994530942;
	int n = (int)(x / ln2), i;
	double r = x - n * ln2, term = 1, sum = 1;

	for (i = 1; i < 30; i++) {
		term *= r / i;
		sum += term;
	}
	for (; n > 0; n--)
		sum *= 2;
	for (; n < 0; n++)
		sum /= 2;
	return sum;
}

static double log_(double x)
{
	const double ln2 = 0.69314718055994530942;
	int k = 0, i;
	double y, y2, term, sum = 0;

	while (x >= 2) {
		x /= 2;
		k++;
	}
	while (x < 1) {
		x *= 2;
		k--;
	}
	y = (x - 1) / (x + 1);
	y2 = y * y;
	term = y;
	for (i = 1; i < 60; i += 2) {
		sum += term / i;
		term *= y2;
	}
	return 2 * sum + k * ln2;
}

static int check(JNIEnv *env)
{
	if (!(*env)->ExceptionCheck(env))
		return 0;
	(*env)->ExceptionDescribe(env);
	(*env)->ExceptionClear(env);
	return 1;
}

static jobject new_object(JNIEnv *env, const char *name, const char *sig, ...)
{
	jclass c = (*env)->FindClass(env, name);
	jmethodID init;
	jobject o;
	va_list ap;

	if (c == NULL)
		return NULL;
	init = (*env)->GetMethodID(env, c, "<init>", sig);
	if (init == NULL)
		return NULL;
	va_start(ap, sig);
	o = (*env)->NewObjectV(env, c, init, ap);
	va_end(ap);
	(*env)->DeleteLocalRef(env, c);
	return o;
}

/* Calls an object's method without arguments; NULL when it fails. */
static jobject call_object(JNIEnv *env, jobject o, const char *name, const char *sig)
{
	jclass c = (*env)->GetObjectClass(env, o);
	jmethodID m = (*env)->GetMethodID(env, c, name, sig);
	jobject result;

	(*env)->DeleteLocalRef(env, c);
	if (m == NULL) {
		check(env);
		return NULL;
	}
	result = (*env)->CallObjectMethod(env, o, m);
	return check(env) ? NULL : result;
}

static jfloatArray float_array(JNIEnv *env, int n, const float *values)
{
	jfloatArray a = (*env)->NewFloatArray(env, n);

	if (a != NULL)
		(*env)->SetFloatArrayRegion(env, a, 0, n, values);
	return a;
}

static jintArray int_array(JNIEnv *env, int n, const jint *values)
{
	jintArray a = (*env)->NewIntArray(env, n);

	if (a != NULL && n > 0)
		(*env)->SetIntArrayRegion(env, a, 0, n, values);
	return a;
}

static jobjectArray string_array(JNIEnv *env, int n, const char *const *values)
{
	jclass c = (*env)->FindClass(env, "java/lang/String");
	jobjectArray a;
	int i;

	if (c == NULL)
		return NULL;
	a = (*env)->NewObjectArray(env, n, c, NULL);
	for (i = 0; a != NULL && i < n; i++) {
		jstring s = (*env)->NewStringUTF(env, values[i]);
		(*env)->SetObjectArrayElement(env, a, i, s);
		(*env)->DeleteLocalRef(env, s);
	}
	return a;
}

/* ---- classes and methods of the platform, looked up from a Java thread ---- */

static struct {
	int ready;
	jclass factory, factory_impl, title_manager, player_impl, bd_player, audio_player, video_player;
	jclass locator, time_event_control, drip_source;
	jmethodID get_instance, get_title_manager, get_state, send_media_time_event;
	jmethodID loc_playlist, loc_item, loc_mark, loc_sound, loc_tags;
	jmethodID drip_read, drip_will_block;
	jfieldID bd_locator, bd_start_time, audio_data, audio_buffer, video_source, time_player;
} j;

static jclass global_class(JNIEnv *env, const char *name)
{
	jclass c = (*env)->FindClass(env, name), g;

	if (c == NULL) {
		(*env)->ExceptionClear(env);
		return NULL;
	}
	g = (*env)->NewGlobalRef(env, c);
	(*env)->DeleteLocalRef(env, c);
	return g;
}

static int media_init(JNIEnv *env)
{
	if (j.ready)
		return 1;
	j.factory = global_class(env, "javax/tv/service/selection/ServiceContextFactory");
	j.factory_impl = global_class(env, "com/sun/tv/ServiceContextFactoryImpl");
	j.title_manager = global_class(env, "com/syrafen/bluray/ti/selection/TitleManager");
	j.player_impl = global_class(env, "com/syrafen/javax/media/PlayerImpl");
	j.bd_player = global_class(env, "com/syrafen/javax/media/BDPlayer");
	j.audio_player = global_class(env, "com/syrafen/javax/media/AudioPlayer");
	j.video_player = global_class(env, "com/syrafen/javax/media/VideoPlayer");
	j.locator = global_class(env, "org/bluray/net/BDLocator");
	j.time_event_control = global_class(env, "com/syrafen/davic/media/MediaTimeEventControlImpl");
	j.drip_source = global_class(env, "org/dvb/media/DripFeedDataSource");
	if (!j.factory || !j.factory_impl || !j.title_manager || !j.player_impl || !j.bd_player
	    || !j.audio_player || !j.video_player || !j.locator || !j.time_event_control || !j.drip_source)
		return 0;
	j.get_instance = (*env)->GetStaticMethodID(env, j.factory, "getInstance",
		"()Ljavax/tv/service/selection/ServiceContextFactory;");
	j.get_title_manager = (*env)->GetMethodID(env, j.factory_impl, "getTitleManager",
		"()Lcom/syrafen/bluray/ti/selection/TitleManager;");
	j.get_state = (*env)->GetMethodID(env, j.player_impl, "getState", "()I");
	j.send_media_time_event = (*env)->GetMethodID(env, j.time_event_control, "sendMediaTimeEvent",
		"(Lorg/davic/media/MediaTimeEventListener;JI)V");
	j.loc_playlist = (*env)->GetMethodID(env, j.locator, "getPlayListId", "()I");
	j.loc_item = (*env)->GetMethodID(env, j.locator, "getPlayItemId", "()I");
	j.loc_mark = (*env)->GetMethodID(env, j.locator, "getMarkId", "()I");
	j.loc_sound = (*env)->GetMethodID(env, j.locator, "getSoundId", "()I");
	j.loc_tags = (*env)->GetMethodID(env, j.locator, "getComponentTags", "()[Ljava/lang/String;");
	j.drip_read = (*env)->GetMethodID(env, j.drip_source, "read", "([BII)I");
	j.drip_will_block = (*env)->GetMethodID(env, j.drip_source, "willReadBlock", "()Z");
	j.bd_locator = (*env)->GetFieldID(env, j.bd_player, "mBDLocator", "Lorg/bluray/net/BDLocator;");
	j.bd_start_time = (*env)->GetFieldID(env, j.bd_player, "mBDPlayerStartTime", "D");
	j.audio_data = (*env)->GetFieldID(env, j.audio_player, "mData", "[B");
	j.audio_buffer = (*env)->GetFieldID(env, j.audio_player, "mSoundBufferId", "I");
	j.video_source = (*env)->GetFieldID(env, j.video_player, "mSourceStream", "Lorg/dvb/media/DripFeedDataSource;");
	j.time_player = (*env)->GetFieldID(env, j.time_event_control, "mBDPlayer", "Lcom/syrafen/javax/media/PlayerImpl;");
	if (check(env))
		return 0;
	j.ready = 1;
	return 1;
}

/* The platform's TitleManager, through ServiceContextFactory.getInstance(). */
static jobject title_manager(JNIEnv *env)
{
	jobject factory, tm;

	if (!media_init(env))
		return NULL;
	factory = (*env)->CallStaticObjectMethod(env, j.factory, j.get_instance);
	if (check(env) || factory == NULL)
		return NULL;
	if (!(*env)->IsInstanceOf(env, factory, j.factory_impl))
		return NULL;
	tm = (*env)->CallObjectMethod(env, factory, j.get_title_manager);
	if (check(env))
		tm = NULL;
	(*env)->DeleteLocalRef(env, factory);
	return tm;
}

/* Calls a void method of the TitleManager, as the player does to report an event. */
static void tm_call(JNIEnv *env, const char *name, const char *sig, ...)
{
	jobject tm = title_manager(env);
	jmethodID m;
	va_list ap;

	if (tm == NULL)
		return;
	m = (*env)->GetMethodID(env, j.title_manager, name, sig);
	if (m != NULL) {
		va_start(ap, sig);
		(*env)->CallVoidMethodV(env, tm, m, ap);
		va_end(ap);
	}
	check(env);
	(*env)->DeleteLocalRef(env, tm);
}

/* ---- the disc table (bdjhost.Disc) ---- */

static jclass disc_class(JNIEnv *env)
{
	static jclass disc;

	if (disc == NULL)
		disc = global_class(env, "bdjhost/Disc");
	return disc;
}

/* One of Disc's int[] getters; the number of values, 0 without data. */
static int disc_ints(JNIEnv *env, const char *method, int arg, jint *out, int max)
{
	jclass c = disc_class(env);
	jmethodID m;
	jintArray a;
	int n;

	if (c == NULL)
		return 0;
	m = (*env)->GetStaticMethodID(env, c, method, "(I)[I");
	if (m == NULL) {
		(*env)->ExceptionClear(env);
		return 0;
	}
	a = (jintArray)(*env)->CallStaticObjectMethod(env, c, m, (jint)arg);
	if (check(env) || a == NULL)
		return 0;
	n = (*env)->GetArrayLength(env, a);
	if (n > max)
		n = max;
	(*env)->GetIntArrayRegion(env, a, 0, n, out);
	(*env)->DeleteLocalRef(env, a);
	return n;
}

/* Disc.getTitle(title): a local reference, NULL when unknown. */
static jobject disc_title(JNIEnv *env, int title)
{
	jclass c = disc_class(env);
	jmethodID m;
	jobject t;

	if (c == NULL)
		return NULL;
	m = (*env)->GetStaticMethodID(env, c, "getTitle", "(I)Lbdjhost/Disc$Title;");
	if (m == NULL) {
		(*env)->ExceptionClear(env);
		return NULL;
	}
	t = (*env)->CallStaticObjectMethod(env, c, m, (jint)title);
	return check(env) ? NULL : t;
}

static int title_int_field(JNIEnv *env, jobject t, const char *name)
{
	jclass c = (*env)->GetObjectClass(env, t);
	jfieldID f = (*env)->GetFieldID(env, c, name, "I");

	if (f == NULL) {
		(*env)->ExceptionClear(env);
		return -1;
	}
	return (*env)->GetIntField(env, t, f);
}

/* Disc.getUOMasks(id) into p->uo_mask; items it leaves out mask nothing. */
static void load_uo_masks(JNIEnv *env, int id, struct playlist *p)
{
	jclass c = disc_class(env);
	jmethodID m;
	jlongArray a;
	int n = 0;

	memset(p->uo_mask, 0, sizeof(p->uo_mask));
	if (c == NULL || id < 0)
		return;
	m = (*env)->GetStaticMethodID(env, c, "getUOMasks", "(I)[J");
	if (m == NULL) {
		(*env)->ExceptionClear(env);
		return;
	}
	a = (jlongArray)(*env)->CallStaticObjectMethod(env, c, m, (jint)id);
	if (check(env) || a == NULL)
		return;
	n = (*env)->GetArrayLength(env, a);
	(*env)->GetLongArrayRegion(env, a, 0, n > MAX_ITEMS ? MAX_ITEMS : n, p->uo_mask);
	(*env)->DeleteLocalRef(env, a);
}

static void load_playlist(JNIEnv *env, int id, struct playlist *p)
{
	jint v[MAX_MARKS];
	int i, n;

	p->id = id;
	n = id < 0 ? 0 : disc_ints(env, "getPlayItems", id, v, MAX_ITEMS);
	p->item_start[0] = 0;
	for (i = 0; i < n; i++)
		p->item_start[i + 1] = p->item_start[i] + v[i] / 1000.0;
	p->n_items = n;
	n = id < 0 ? 0 : disc_ints(env, "getMarks", id, v, MAX_MARKS);
	for (i = 0; i < n; i++)
		p->marks[i] = v[i] / 1000.0;
	p->n_marks = n;
	load_uo_masks(env, id, p);
}

/* ---- streams and registers (lock held) ---- */

static int stream_count(int kind)
{
	int i, n = 0;

	if (pb.pl.id < 0)
		return 0;
	for (i = 0; i < NUM_STREAMS; i++)
		if (streams[i].kind == kind)
			n++;
	return n;
}

/* The stream of a kind with the given number (from 1), NULL when there is none. */
static const struct stream *stream_get(int kind, int number)
{
	int i, n = 0;

	if (pb.pl.id < 0)
		return NULL;
	for (i = 0; i < NUM_STREAMS; i++)
		if (streams[i].kind == kind && ++n == number)
			return &streams[i];
	return NULL;
}

static void psr_language(int value, char lang[4])
{
	lang[0] = (char)((value >> 16) & 0xff);
	lang[1] = (char)((value >> 8) & 0xff);
	lang[2] = (char)(value & 0xff);
	lang[3] = '\0';
}

static int same_language(const char *a, const char *b)
{
	int i;

	for (i = 0; a[i] != '\0' || b[i] != '\0'; i++) {
		char x = a[i], y = b[i];
		if (x >= 'A' && x <= 'Z')
			x += 'a' - 'A';
		if (y >= 'A' && y <= 'Z')
			y += 'a' - 'A';
		if (x != y)
			return 0;
	}
	return 1;
}

/* The number of the first stream of a kind in the language, 0 when none. */
static int stream_by_language(int kind, const char *lang)
{
	int n, count = stream_count(kind);

	for (n = 1; n <= count; n++)
		if (same_language(stream_get(kind, n)->lang, lang))
			return n;
	return 0;
}

/* The stream the player picks by the user's language (a PSR), else the first; 0 when none. */
static int preferred_stream(int kind, int language_psr)
{
	char lang[4];
	int n;

	psr_language(psr[language_psr], lang);
	n = stream_by_language(kind, lang);
	return n > 0 || stream_count(kind) == 0 ? n : 1;
}

/* Where each kind's stream number lives in the PSRs. */
static int stream_number(int kind)
{
	switch (kind) {
	case S_AUDIO: return psr[1] & 0xff;
	case S_PG: return psr[2] & 0xfff;
	case S_AUDIO2: return psr[14] & 0xff;
	case S_VIDEO2: return (psr[14] >> 8) & 0xff;
	default: return 1;
	}
}

static void set_stream_number(int kind, int n)
{
	switch (kind) {
	case S_AUDIO: psr[1] = (psr[1] & ~0xff) | (n & 0xff); break;
	case S_PG: psr[2] = (psr[2] & ~0xfff) | (n & 0xfff); break;
	case S_AUDIO2: psr[14] = (psr[14] & ~0xff) | (n & 0xff); break;
	case S_VIDEO2: psr[14] = (psr[14] & ~0xff00) | ((n & 0xff) << 8); break;
	}
}

static const struct stream *current_stream(int kind)
{
	return stream_get(kind, stream_number(kind));
}

/* Keeps valid selections and picks the preferred stream where none is valid. */
static void default_streams(void)
{
	if (current_stream(S_AUDIO) == NULL)
		set_stream_number(S_AUDIO, stream_count(S_AUDIO) ? preferred_stream(S_AUDIO, 16) : 0xff);
	if (current_stream(S_PG) == NULL)
		set_stream_number(S_PG, stream_count(S_PG) ? preferred_stream(S_PG, 17) : 0xfff);
	if (current_stream(S_AUDIO2) == NULL)
		set_stream_number(S_AUDIO2, stream_count(S_AUDIO2) ? preferred_stream(S_AUDIO2, 16) : 0xff);
	if (current_stream(S_VIDEO2) == NULL)
		set_stream_number(S_VIDEO2, stream_count(S_VIDEO2) ? 1 : 0xff);
	if (psr[3] != 1)
		psr[3] = 1;	/* a playlist starts at angle 1 */
}

static int pip_available(void)
{
	return (psr[14] & 0x80000000) != 0 && current_stream(S_VIDEO2) != NULL;
}

/* ---- the playlist's clock (lock held) ---- */

static double duration(void)
{
	return pb.pl.item_start[pb.pl.n_items];
}

static double position(double t)
{
	double p = pb.base;

	if (pb.playing)
		p += (t - pb.since) * pb.rate;
	if (p < 0)
		p = 0;
	if (duration() > 0 && p > duration())
		p = duration();
	return p;
}

static int item_at(double p)
{
	int i = 0;

	while (i + 1 < pb.pl.n_items && pb.pl.item_start[i + 1] <= p)
		i++;
	return i;
}

/* The presented play item's UO mask (lock held). */
static jlong current_uo_mask(void)
{
	return pb.item >= 0 && pb.item < pb.pl.n_items ? pb.pl.uo_mask[pb.item] : 0;
}

static int mark_at(double p)
{
	int i, mark = -1;

	for (i = 0; i < pb.pl.n_marks; i++)
		if (pb.pl.marks[i] <= p && (mark < 0 || pb.pl.marks[i] >= pb.pl.marks[mark]))
			mark = i;
	return mark;
}

static void set_mark(int mark)
{
	pb.mark = mark;
	psr[5] = mark < 0 ? 0xffff : mark + 1;
}

static void set_item(int item)
{
	if (item != pb.item)
		pb.item_pending = 1;
	pb.item = item;
	psr[7] = item;
}

/* Moves the media time to p (seek, open): events at p itself are reported again. */
static void reposition(double p)
{
	double t = now();

	if (p < 0)
		p = 0;
	if (duration() > 0 && p > duration())
		p = duration();
	pb.base = p;
	pb.since = t;
	pb.started_at = t;
	pb.checked = p;
	pb.inclusive = 1;
	pb.stop_fired = 0;
	set_item(item_at(p));
	set_mark(mark_at(p));
}

static void install_playlist(const struct playlist *p, double start)
{
	pb.pl = *p;
	pb.playing = 0;
	pb.rate = 1.0;
	pb.item = -1;
	psr[6] = p->id < 0 ? psr[6] : p->id;
	reposition(start);
	if (p->id < 0) {
		pb.item = -1;
		pb.item_pending = 0;
	}
	default_streams();
}

static void drop_owner(JNIEnv *env)
{
	if (pb.owner != NULL)
		(*env)->DeleteWeakGlobalRef(env, pb.owner);
	if (pb.opened != NULL)
		(*env)->DeleteWeakGlobalRef(env, pb.opened);
	pb.owner = pb.opened = NULL;
}

static int is_owner(JNIEnv *env, jobject player)
{
	return pb.owner != NULL && (*env)->IsSameObject(env, pb.owner, player);
}

/* ---- the player's thread ---- */

enum { EV_ITEM, EV_MARK, EV_CUE, EV_STOP, EV_END, EV_SOUND, EV_UO_MASK };

struct event {
	int type;
	int arg;
	double time;
	jobject control, listener;
	jlong ns;
};

static int crossed(double t, double from, double to, int inclusive)
{
	if (to >= from)
		return (t > from || (inclusive && t == from)) && t <= to;
	return (t < from || (inclusive && t == from)) && t >= to;
}

static double sound_position(const struct sound *s, double t)
{
	double p = s->playing ? s->pos + (t - s->since) : s->pos;

	return p > s->duration ? s->duration : p;
}

/* Whether a player has reached Started (so that it takes the events). */
static int player_started(JNIEnv *env, jobject player)
{
	int started = (*env)->CallIntMethod(env, player, j.get_state) == CONTROLLER_STARTED;

	return check(env) ? 0 : started;
}

/* Whether the presenting player has reached Started; 1 when there is none. */
static int owner_started(JNIEnv *env)
{
	jobject owner;
	int started = 1;

	pthread_mutex_lock(&lock);
	owner = pb.owner != NULL ? (*env)->NewLocalRef(env, pb.owner) : NULL;
	pthread_mutex_unlock(&lock);
	if (owner != NULL) {
		started = player_started(env, owner);
		(*env)->DeleteLocalRef(env, owner);
	}
	return started;
}

/* Collects what the playlist's clock passed since the last tick (lock held). */
/* Adds cue i to the events (lock held); the new count. */
static int add_cue(JNIEnv *env, struct event *ev, int n, int i)
{
	ev[n].type = EV_CUE;
	ev[n].control = (*env)->NewLocalRef(env, cues[i].control);
	ev[n].listener = (*env)->NewLocalRef(env, cues[i].listener);
	ev[n].ns = cues[i].time;
	ev[n].arg = cues[i].id;
	return n + 1;
}

static int playlist_events(JNIEnv *env, double t, struct event *ev)
{
	double from = pb.checked, p = position(t), dur = duration();
	int n = 0, i, end = 0, stop = 0, reported = -1;

	if (pb.stop > 0 && !pb.stop_fired && (pb.rate > 0 ? p >= pb.stop : pb.rate < 0 && p <= pb.stop)) {
		if (crossed(pb.stop, from, p, 1))
			p = pb.stop;
		stop = 1;
	} else if (dur > 0 && ((pb.rate > 0 && p >= dur) || (pb.rate < 0 && p <= 0))) {
		end = 1;
	}
	if (stop || end) {
		pb.base = p;
		pb.since = t;
		pb.playing = 0;
		pb.stop_fired = stop;
	}
	/* a play item is reached when playback passes its start, or lands in it by a jump */
	for (i = 0; p >= from && i < pb.pl.n_items; i++) {
		if (crossed(pb.pl.item_start[i], from, p, pb.inclusive)) {
			ev[n].type = EV_ITEM;
			ev[n++].arg = reported = i;
		}
	}
	set_item(item_at(p));
	if (pb.item_pending && pb.pl.n_items > 0 && pb.item != reported) {
		ev[n].type = EV_ITEM;
		ev[n++].arg = pb.item;
	}
	pb.item_pending = 0;
	if (current_uo_mask() != pb.uo_told) {
		pb.uo_told = current_uo_mask();
		ev[n++].type = EV_UO_MASK;
	}
	for (i = 0; i < pb.pl.n_marks; i++) {
		if (crossed(pb.pl.marks[i], from, p, pb.inclusive)) {
			ev[n].type = EV_MARK;
			ev[n++].arg = i;
		}
	}
	set_mark(mark_at(p));
	for (i = 0; i < MAX_CUES; i++) {
		if (cues[i].used && crossed(cues[i].time / 1e9, from, p, pb.inclusive)
		    && (cues[i].player == NULL || !(*env)->IsInstanceOf(env, cues[i].player, j.audio_player))) {
			n = add_cue(env, ev, n, i);
		}
	}
	pb.checked = p;
	pb.inclusive = 0;
	if (stop) {
		ev[n].type = EV_STOP;
		ev[n++].time = pb.stop;
	} else if (end) {
		ev[n++].type = EV_END;
	}
	return n;
}

/* Collects the cues of an AudioPlayer clip that the clip's own clock passed since the last tick
   (lock held). */
static int clip_events(JNIEnv *env, struct sound *s, double t, struct event *ev, int n)
{
	double p = sound_position(s, t);
	int i;

	for (i = 0; s->audio && i < MAX_CUES; i++) {
		if (cues[i].used && cues[i].player != NULL && (*env)->IsSameObject(env, cues[i].player, s->player)
		    && crossed(cues[i].time / 1e9, s->checked, p, s->checked == 0)) {
			n = add_cue(env, ev, n, i);
		}
	}
	s->checked = p;
	return n;
}

static void dispatch(JNIEnv *env, const struct event *e)
{
	switch (e->type) {
	case EV_ITEM:
		tm_call(env, "sendPlayItemEvent", "(I)V", (jint)e->arg);
		break;
	case EV_MARK:
		tm_call(env, "sendPlaylistMarkEvent", "(I)V", (jint)e->arg);
		break;
	case EV_CUE:
		if (e->control != NULL && e->listener != NULL) {
			(*env)->CallVoidMethod(env, e->control, j.send_media_time_event, e->listener, e->ns, (jint)e->arg);
			check(env);
		}
		break;
	case EV_STOP:
		tm_call(env, "notifyStopAtTime", "(D)V", (jdouble)e->time);
		break;
	case EV_END:
		tm_call(env, "notifyEndOfMediaEvent", "()V");
		tm_call(env, "sendEndOfPlaylistEvent", "()V");
		break;
	case EV_SOUND:
		tm_call(env, "notifyEndOfSoundEvent", "(I)V", (jint)e->arg);
		break;
	case EV_UO_MASK:
		tm_call(env, "notifyUOMaskTableChangedEvent", "()V");
		break;
	}
}

/* Takes what was fed to the started drip-feed players, as their decoder does. */
static void drain_drip(JNIEnv *env, jobject source)
{
	jbyteArray buf = (*env)->NewByteArray(env, 65536);
	int rounds;

	for (rounds = 0; buf != NULL && rounds < 64; rounds++) {
		jboolean empty = (*env)->CallBooleanMethod(env, source, j.drip_will_block);
		if (check(env) || empty)
			break;
		(*env)->CallIntMethod(env, source, j.drip_read, buf, 0, 65536);
		if (check(env))
			break;
	}
	if (buf != NULL)
		(*env)->DeleteLocalRef(env, buf);
}

static void tick(JNIEnv *env)
{
	static struct event ev[MAX_EVENTS];
	jobject sources[MAX_DRIPS], players[MAX_SOUNDS];
	int n = 0, n_sources = 0, i, started = owner_started(env), sound_started[MAX_SOUNDS];
	double t;

	/* events go to players that have reached Started (or after a second, in any case) */
	pthread_mutex_lock(&lock);
	for (i = 0; i < MAX_SOUNDS; i++)
		players[i] = sounds[i].used && sounds[i].playing ? (*env)->NewLocalRef(env, sounds[i].player) : NULL;
	pthread_mutex_unlock(&lock);
	for (i = 0; i < MAX_SOUNDS; i++)
		sound_started[i] = players[i] != NULL && player_started(env, players[i]);

	pthread_mutex_lock(&lock);
	t = now();
	if (pb.playing && (started || t - pb.started_at > 1.0))
		n = playlist_events(env, t, ev);
	for (i = 0; i < MAX_SOUNDS; i++) {
		struct sound *s = &sounds[i];
		if (s->used && s->playing && (sound_started[i] || t - s->since > 1.0)) {
			n = clip_events(env, s, t, ev, n);
			if (sound_position(s, t) >= s->duration) {
				s->pos = s->duration;
				s->playing = 0;
				s->finished = 1;
				ev[n].type = EV_SOUND;
				ev[n++].arg = s->code;
			}
		}
	}
	for (i = 0; i < MAX_DRIPS; i++)
		if (drips[i].used && drips[i].source != NULL)
			sources[n_sources++] = (*env)->NewLocalRef(env, drips[i].source);
	pthread_mutex_unlock(&lock);

	for (i = 0; i < n; i++)
		dispatch(env, &ev[i]);
	for (i = 0; i < n_sources; i++)
		if (sources[i] != NULL)
			drain_drip(env, sources[i]);
}

static void *player_main(void *arg)
{
	JNIEnv *env = bdj_env();
	struct timespec interval = { 0, TICK_NS };

	for (;;) {
		nanosleep(&interval, NULL);
		if ((*env)->PushLocalFrame(env, 2 * MAX_EVENTS + 64) != 0) {
			(*env)->ExceptionClear(env);
			continue;
		}
		tick(env);
		(*env)->PopLocalFrame(env, NULL);
	}
	return NULL;
}

static void ensure_thread(JNIEnv *env)
{
	pthread_t thread;
	pthread_attr_t attr;

	if (!media_init(env))
		return;
	pthread_mutex_lock(&lock);
	if (!thread_running) {
		pthread_attr_init(&attr);
		pthread_attr_setdetachstate(&attr, PTHREAD_CREATE_DETACHED);
		if (pthread_create(&thread, &attr, player_main, NULL) == 0)
			thread_running = 1;
		pthread_attr_destroy(&attr);
	}
	pthread_mutex_unlock(&lock);
}

/* ---- titles ---- */

void bdj_media_set_title(int title)
{
	JNIEnv *env = bdj_env();
	struct playlist p;
	jint lists[1000];
	int i, n, pending, id = -1;

	pthread_mutex_lock(&lock);
	pending = pb.pending_playlist;
	pb.pending_playlist = -1;
	pthread_mutex_unlock(&lock);
	n = disc_ints(env, "getPlayLists", title, lists, 1000);
	for (i = 0; i < n; i++)
		if (lists[i] == pending)
			id = pending;
	if (id < 0 && n > 0)
		id = lists[0];
	load_playlist(env, id, &p);

	pthread_mutex_lock(&lock);
	psr[4] = title;
	drop_owner(env);
	pb.stop = 0;
	install_playlist(&p, 0);
	pthread_mutex_unlock(&lock);
}

/* The playlist to present in the title: it becomes the current playlist now (stopping the one
   presented, unless it is that one and no restart is asked for), and the title selection that
   follows keeps it. */
JNIEXPORT void JNICALL Java_com_syrafen_bluray_ti_selection_TitleManager_setPlayList(JNIEnv *env, jobject self,
	jint playlist, jboolean restart)
{
	struct playlist p;
	int current;

	pthread_mutex_lock(&lock);
	pb.pending_playlist = playlist;
	current = pb.pl.id == playlist && !restart;
	pthread_mutex_unlock(&lock);
	if (current || playlist < 0)
		return;
	load_playlist(env, playlist, &p);
	pthread_mutex_lock(&lock);
	drop_owner(env);
	pb.stop = 0;
	install_playlist(&p, 0);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL Java_com_syrafen_bluray_ti_selection_TitleManager_getCurrentTitle(JNIEnv *env, jclass cls)
{
	jint title;

	pthread_mutex_lock(&lock);
	title = psr[4];
	pthread_mutex_unlock(&lock);
	return title;
}

JNIEXPORT jint JNICALL Java_com_syrafen_bluray_ti_selection_TitleManager_getCurrentPlayList(JNIEnv *env, jclass cls)
{
	jint id;

	pthread_mutex_lock(&lock);
	id = pb.pl.id;
	pthread_mutex_unlock(&lock);
	return id;
}

JNIEXPORT jint JNICALL Java_com_syrafen_bluray_ti_selection_TitleManager_getCurrentPlayItem(JNIEnv *env, jclass cls)
{
	jint item;

	pthread_mutex_lock(&lock);
	item = pb.pl.id < 0 ? -1 : pb.item;
	pthread_mutex_unlock(&lock);
	return item;
}

/* A title's application management table holds its one xlet (Disc's org and app ids). */
JNIEXPORT jboolean JNICALL Java_com_syrafen_bluray_ti_selection_TitleManager_isOidAidInTitleAMT(JNIEnv *env,
	jclass cls, jint oid, jint aid, jint title)
{
	jobject t = disc_title(env, title);
	int found;

	if (t == NULL)
		return JNI_FALSE;
	found = title_int_field(env, t, "mOID") == oid && title_int_field(env, t, "mAID") == aid;
	(*env)->DeleteLocalRef(env, t);
	return found ? JNI_TRUE : JNI_FALSE;
}

static jobjectArray playlist_table(JNIEnv *env, int title)
{
	jint ids[1000];
	char text[1000][12];
	const char *values[1000];
	int i, n = disc_ints(env, "getPlayLists", title, ids, 1000);

	for (i = 0; i < n; i++) {
		snprintf(text[i], sizeof text[i], "%d", (int)ids[i]);
		values[i] = text[i];
	}
	return string_array(env, n, values);
}

/* The disc table lists each title's playlists, all of them accessible to the title. */
JNIEXPORT jobjectArray JNICALL Java_com_syrafen_bluray_ti_TitleImpl_getTableOfAccessiblePlayLists(JNIEnv *env,
	jobject self, jint title)
{
	return playlist_table(env, title);
}

JNIEXPORT jobjectArray JNICALL Java_com_syrafen_bluray_ti_TitleImpl_getTableOfAllPlayLists(JNIEnv *env,
	jobject self, jint title)
{
	return playlist_table(env, title);
}

/* The disc table has no autostart playlists: titles start with their xlet only. */
JNIEXPORT jboolean JNICALL Java_com_syrafen_bluray_ti_TitleImpl_hasAutoStartFirstPlayList(JNIEnv *env,
	jobject self, jint title)
{
	return JNI_FALSE;
}

/* 3 (BDJ_INTERACTIVE) for a title with an xlet, 0 (HDMV_MOVIE) for one without, -1 unknown. */
JNIEXPORT jint JNICALL Java_com_syrafen_bluray_ti_TitleImpl_getServiceTypeNative(JNIEnv *env, jclass cls,
	jint title)
{
	jobject t = disc_title(env, title);
	jclass c;
	jfieldID f;
	jobject xlet;
	int type;

	if (t == NULL)
		return -1;
	c = (*env)->GetObjectClass(env, t);
	f = (*env)->GetFieldID(env, c, "mXlet", "Ljava/lang/String;");
	if (f == NULL) {
		(*env)->ExceptionClear(env);
		return -1;
	}
	xlet = (*env)->GetObjectField(env, t, f);
	type = xlet != NULL ? 3 : 0;
	(*env)->DeleteLocalRef(env, t);
	return type;
}

/* The i-th playlist of the current title, -1 when there is none. */
JNIEXPORT jint JNICALL Java_com_syrafen_bluray_ti_PlayListImpl_getPlayListId(JNIEnv *env, jobject self, jint i)
{
	jint ids[1000];
	int n = disc_ints(env, "getPlayLists", Java_com_syrafen_bluray_ti_selection_TitleManager_getCurrentTitle(env,
		NULL), ids, 1000);

	return i >= 0 && i < n ? ids[i] : -1;
}

JNIEXPORT jint JNICALL Java_com_syrafen_bluray_ti_PlayListImpl_getNumOfPlayItems(JNIEnv *env, jobject self,
	jint playlist)
{
	jint items[MAX_ITEMS];

	return disc_ints(env, "getPlayItems", playlist, items, MAX_ITEMS);
}

/* The streams of a play item as TitleComponents; none for an item the disc table lacks. */
JNIEXPORT jobjectArray JNICALL Java_com_syrafen_bluray_ti_PlayItemImpl_getServiceComponent(JNIEnv *env,
	jobject self, jstring disc, jint title, jint playlist, jint item)
{
	jint items[MAX_ITEMS];
	jobject made[NUM_STREAMS];
	int count[5] = { 0 }, i, n = 0, n_items = disc_ints(env, "getPlayItems", playlist, items, MAX_ITEMS);
	jclass component = (*env)->FindClass(env, "javax/tv/service/navigation/ServiceComponent");
	jclass impl = (*env)->FindClass(env, "com/syrafen/bluray/ti/TitleComponentImpl");
	jmethodID init;
	jobjectArray a;

	if (component == NULL || impl == NULL)
		return NULL;
	init = (*env)->GetMethodID(env, impl, "<init>",
		"(Ljava/lang/String;IIILjava/lang/String;IIILjava/lang/String;)V");
	if (init == NULL)
		return NULL;
	for (i = 0; item >= 0 && item < n_items && i < NUM_STREAMS; i++) {
		const struct stream *s = &streams[i];
		jstring lang = (*env)->NewStringUTF(env, s->lang);
		jstring tag = (*env)->NewStringUTF(env, stream_tags[s->kind]);
		jobject c = (*env)->NewObject(env, impl, init, disc, (jint)++count[s->kind], (jint)0,
			(jint)s->coding, lang, title, playlist, item, tag);
		if (!check(env) && c != NULL)
			made[n++] = c;
		(*env)->DeleteLocalRef(env, lang);
		(*env)->DeleteLocalRef(env, tag);
	}
	a = (*env)->NewObjectArray(env, n, component, NULL);
	for (i = 0; a != NULL && i < n; i++)
		(*env)->SetObjectArrayElement(env, a, i, made[i]);
	return a;
}

static unsigned long long fnv(unsigned long long h, const unsigned char *p, size_t n)
{
	while (n-- > 0) {
		h ^= *p++;
		h *= 0x100000001b3ULL;
	}
	return h;
}

/* The disc's id: 32 hex digits hashed from its title table (and path); zeros without a disc. */
JNIEXPORT jstring JNICALL Java_com_syrafen_bluray_ti_DiscImpl_readCurrentDiscId(JNIEnv *env, jclass cls)
{
	char id[33] = "00000000000000000000000000000000", path[1100];
	unsigned long long a = 0xcbf29ce484222325ULL, b = 0x84222325cbf29ce4ULL;
	unsigned char buf[4096];
	size_t n;
	FILE *f;

	if (bdj_vfs_root[0] != '\0') {
		snprintf(path, sizeof path, "%s/titles.txt", bdj_vfs_root);
		f = fopen(path, "rb");
		if (f != NULL) {
			while ((n = fread(buf, 1, sizeof buf, f)) > 0) {
				a = fnv(a, buf, n);
				b = fnv(b, buf, n);
			}
			fclose(f);
		} else {
			a = fnv(a, (const unsigned char *)bdj_vfs_root, strlen(bdj_vfs_root));
			b = fnv(b, (const unsigned char *)bdj_vfs_root, strlen(bdj_vfs_root));
		}
		snprintf(id, sizeof id, "%016llx%016llx", a, b);
	}
	return (*env)->NewStringUTF(env, id);
}

/* ---- the registers ---- */

static int register_index(JNIEnv *env, int num, int count)
{
	if (num >= 0 && num < count)
		return 1;
	throw_new(env, "java/lang/IllegalArgumentException", "register number out of range");
	return 0;
}

JNIEXPORT jint JNICALL Java_org_bluray_system_RegisterAccess_getPSR(JNIEnv *env, jobject self, jint num)
{
	jint value;

	if (!register_index(env, num, NUM_PSR))
		return 0;
	pthread_mutex_lock(&lock);
	value = num == 8 ? (jint)(unsigned int)(position(now()) * 45000) : psr[num];	/* 45 kHz ticks */
	pthread_mutex_unlock(&lock);
	return value;
}

JNIEXPORT void JNICALL Java_org_bluray_system_RegisterAccess_setPSR(JNIEnv *env, jobject self, jint num, jint value)
{
	if (!register_index(env, num, NUM_PSR))
		return;
	pthread_mutex_lock(&lock);
	psr[num] = value;
	pthread_mutex_unlock(&lock);
}

/* ---- players ---- */

struct locator {
	int sound;	/* sound id, -1 for other items */
	int playlist, item, mark;
	char tags[2][16];
	int n_tags;
	jobject obj;	/* local reference */
};

static int locator_int(JNIEnv *env, jobject locator, jmethodID m, int *out)
{
	*out = (*env)->CallIntMethod(env, locator, m);
	return !check(env);
}

/* Reads a BDPlayer's mBDLocator; 0 when it has none. */
static int read_locator(JNIEnv *env, jobject player, struct locator *l)
{
	jobjectArray tags;
	int i;

	memset(l, 0, sizeof *l);
	if (!media_init(env))
		return 0;
	l->obj = (*env)->GetObjectField(env, player, j.bd_locator);
	if (l->obj == NULL)
		return 0;
	if (!locator_int(env, l->obj, j.loc_playlist, &l->playlist) || !locator_int(env, l->obj, j.loc_item, &l->item)
	    || !locator_int(env, l->obj, j.loc_mark, &l->mark) || !locator_int(env, l->obj, j.loc_sound, &l->sound))
		return 0;
	tags = (jobjectArray)(*env)->CallObjectMethod(env, l->obj, j.loc_tags);
	if (check(env))
		return 0;
	for (i = 0; tags != NULL && i < (*env)->GetArrayLength(env, tags) && i < 2; i++) {
		jstring s = (jstring)(*env)->GetObjectArrayElement(env, tags, i);
		const char *chars = s != NULL ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
		if (chars != NULL) {
			snprintf(l->tags[l->n_tags++], sizeof l->tags[0], "%s", chars);
			(*env)->ReleaseStringUTFChars(env, s, chars);
		}
	}
	return 1;
}

static int is_bd_player(JNIEnv *env, jobject self)
{
	return media_init(env) && (*env)->IsInstanceOf(env, self, j.bd_player);
}

/* A playlist locator's streams (V1:n, A1:n, A2:n, V2:n, P:n), selected where valid. */
static void apply_tags(const struct locator *l)
{
	int i, k, n;

	for (i = 0; i < l->n_tags; i++) {
		for (k = 0; k <= S_VIDEO2; k++) {
			size_t len = strlen(stream_tags[k]);
			if (strncmp(l->tags[i], stream_tags[k], len) == 0 && sscanf(l->tags[i] + len, "%d", &n) == 1
			    && stream_get(k, n) != NULL)
				set_stream_number(k, n);
		}
	}
}

/* The player opens the playlist of a BDPlayer's locator and presents it, paused at its start
   (or at the locator's play item or mark). */
static void open_playlist(JNIEnv *env, jobject self, const struct locator *l)
{
	struct playlist p;
	int id = l->playlist, available, changed;
	double start = 0;
	jint lists[1];

	if (id < 0 && disc_ints(env, "getPlayLists", Java_com_syrafen_bluray_ti_selection_TitleManager_getCurrentTitle(
		env, NULL), lists, 1) == 1)
		id = lists[0];
	load_playlist(env, id, &p);
	if (l->item >= 0 && l->item < p.n_items)
		start = p.item_start[l->item];
	else if (l->mark >= 0 && l->mark < p.n_marks)
		start = p.marks[l->mark];

	pthread_mutex_lock(&lock);
	if (!is_owner(env, self))
		pb.stop = 0;
	drop_owner(env);
	pb.owner = (*env)->NewWeakGlobalRef(env, self);
	pb.opened = l->obj != NULL ? (*env)->NewWeakGlobalRef(env, l->obj) : NULL;
	install_playlist(&p, start);
	apply_tags(l);
	available = stream_count(S_PG) > 0;
	changed = available != pb.subtitles_available;
	pb.subtitles_available = available;
	pthread_mutex_unlock(&lock);
	if (changed)
		tm_call(env, "notifySubtitleAvailableEvent", "(I)V", (jint)available);
}

static int find_sound(JNIEnv *env, jobject player)
{
	int i;

	for (i = 0; i < MAX_SOUNDS; i++) {
		if (!sounds[i].used)
			continue;
		if ((*env)->IsSameObject(env, sounds[i].player, NULL)) {
			(*env)->DeleteWeakGlobalRef(env, sounds[i].player);
			sounds[i].used = 0;
		} else if ((*env)->IsSameObject(env, sounds[i].player, player)) {
			return i;
		}
	}
	return -1;
}

static struct sound *new_sound(JNIEnv *env, jobject player)
{
	int i = find_sound(env, player);

	if (i < 0)
		for (i = 0; i < MAX_SOUNDS && sounds[i].used; i++)
			;
	if (i >= MAX_SOUNDS)
		return NULL;
	if (!sounds[i].used)
		sounds[i].player = (*env)->NewWeakGlobalRef(env, player);
	sounds[i].used = 1;
	sounds[i].pos = 0;
	sounds[i].playing = sounds[i].finished = 0;
	return &sounds[i];
}

static struct sound *player_sound(JNIEnv *env, jobject player)
{
	int i = find_sound(env, player);

	return i < 0 ? NULL : &sounds[i];
}

static void free_sound(JNIEnv *env, jobject player)
{
	int i = find_sound(env, player);

	if (i >= 0) {
		(*env)->DeleteWeakGlobalRef(env, sounds[i].player);
		sounds[i].used = 0;
	}
}

static void start_sound(struct sound *s)
{
	if (s->finished || s->pos >= s->duration)
		s->pos = 0;
	s->finished = 0;
	s->playing = 1;
	s->since = now();
	s->checked = s->pos;
}

static void stop_sound(struct sound *s)
{
	s->pos = sound_position(s, now());
	s->playing = 0;
}

static unsigned int be32(const unsigned char *p)
{
	return (unsigned int)p[0] << 24 | (unsigned int)p[1] << 16 | (unsigned int)p[2] << 8 | p[3];
}

/* The length in seconds of a sound of BDMV/AUXDATA/sound.bdmv (LPCM clips), 0 when unknown. */
static double sound_duration(int id)
{
	unsigned char head[40], entry[10];
	char path[1100];
	unsigned int count, bytes;
	int channels;
	double length = 0;
	FILE *f;

	snprintf(path, sizeof path, "%s/BDMV/AUXDATA/sound.bdmv", bdj_vfs_root);
	f = fopen(path, "rb");
	if (f == NULL)
		return 0;
	if (fread(head, 1, sizeof head, f) == sizeof head && memcmp(head, "BCLK", 4) == 0
	    && fseek(f, 40 + 4 + 1, SEEK_SET) == 0 && (count = (unsigned int)fgetc(f)) != (unsigned int)EOF
	    && id >= 0 && (unsigned int)id < count && fseek(f, 40 + 6 + 10L * id, SEEK_SET) == 0
	    && fread(entry, 1, sizeof entry, f) == sizeof entry) {
		channels = (entry[0] >> 4) == 1 ? 1 : 2;	/* 1: mono, 3: stereo; 48 kHz, 16 bits */
		bytes = be32(entry + 6);
		length = bytes / (48000.0 * 2 * channels);
	}
	fclose(f);
	return length;
}

static unsigned int le32(const unsigned char *p)
{
	return (unsigned int)p[3] << 24 | (unsigned int)p[2] << 16 | (unsigned int)p[1] << 8 | p[0];
}

/* The length in seconds of an AudioPlayer clip: MPEG audio by its bit rate, WAVE by its byte
   rate, anything else taken as LPCM at 48 kHz, 16 bits, stereo. */
static double clip_duration(const unsigned char *h, int n, long size)
{
	static const int rates[2][3][15] = {
		{ { 0, 32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448 },
		  { 0, 32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384 },
		  { 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320 } },
		{ { 0, 32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256 },
		  { 0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160 },
		  { 0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160 } } };
	int i;

	if (n >= 3 && h[0] == 0xff && (h[1] & 0xe0) == 0xe0) {
		int version = (h[1] >> 3) & 3, layer = (h[1] >> 1) & 3, index = h[2] >> 4;
		if (layer != 0 && index != 0 && index != 15)
			return size * 8.0 / (rates[version == 3 ? 0 : 1][3 - layer][index] * 1000.0);
	}
	if (n >= 12 && memcmp(h, "RIFF", 4) == 0 && memcmp(h + 8, "WAVE", 4) == 0) {
		unsigned int byte_rate = 0, chunk;
		for (i = 12; i + 8 <= n; i += 8 + (int)chunk) {
			chunk = le32(h + i + 4);
			if (memcmp(h + i, "fmt ", 4) == 0 && i + 20 <= n)
				byte_rate = le32(h + i + 16);
			else if (memcmp(h + i, "data", 4) == 0 && byte_rate > 0)
				return chunk / (double)byte_rate;
			if (chunk > (unsigned int)n)
				break;
			chunk += chunk & 1;
		}
	}
	return size / (48000.0 * 2 * 2);
}

/* ---- com.syrafen.javax.media.PlayerImpl ---- */

/* The rate of the presented playlist; sounds and drip feeds play at 1. */
JNIEXPORT jfloat JNICALL Java_com_syrafen_javax_media_PlayerImpl_nativeGetRate(JNIEnv *env, jobject self)
{
	struct locator l;
	jfloat rate = 1.0f;

	if (is_bd_player(env, self) && read_locator(env, self, &l) && l.sound < 0) {
		pthread_mutex_lock(&lock);
		rate = (jfloat)pb.rate;
		pthread_mutex_unlock(&lock);
	}
	return rate;
}

JNIEXPORT jfloat JNICALL Java_com_syrafen_javax_media_PlayerImpl_nativeSetRate(JNIEnv *env, jobject self,
	jfloat rate)
{
	struct locator l;
	double t;

	if (!is_bd_player(env, self) || !read_locator(env, self, &l) || l.sound >= 0)
		return 1.0f;
	rate = (jfloat)clampd(rate, -MAX_RATE, MAX_RATE);
	pthread_mutex_lock(&lock);
	t = now();
	pb.base = position(t);
	pb.since = t;
	pb.rate = rate;
	pthread_mutex_unlock(&lock);
	return rate;
}

JNIEXPORT jlong JNICALL Java_com_syrafen_javax_media_PlayerImpl_00024TimeBaseImpl_getNanoseconds(JNIEnv *env,
	jobject self)
{
	struct timespec ts;

	clock_gettime(CLOCK_MONOTONIC, &ts);
	return (jlong)ts.tv_sec * 1000000000 + ts.tv_nsec;
}

/* ---- com.syrafen.javax.media.BDPlayer ---- */

JNIEXPORT void JNICALL Java_com_syrafen_javax_media_BDPlayer_playRealizing(JNIEnv *env, jobject self)
{
	struct locator l;
	struct sound *s;
	double length;
	int busy;

	if (!read_locator(env, self, &l))
		return;
	if (l.sound >= 0) {
		length = sound_duration(l.sound);
		pthread_mutex_lock(&lock);
		s = new_sound(env, self);
		if (s != NULL) {
			s->audio = 0;
			s->code = l.sound & 0xffff;
			s->duration = length;
		}
		pthread_mutex_unlock(&lock);
		return;
	}
	/* a playlist player opens its playlist unless another one is being presented */
	pthread_mutex_lock(&lock);
	busy = pb.playing && !is_owner(env, self);
	pthread_mutex_unlock(&lock);
	if (!busy)
		open_playlist(env, self, &l);
}

JNIEXPORT void JNICALL Java_com_syrafen_javax_media_BDPlayer_playStart0(JNIEnv *env, jobject self,
	jboolean waitForMediaTime)
{
	struct locator l;
	struct sound *s;
	double start;
	int reopen;

	if (!read_locator(env, self, &l))
		return;
	ensure_thread(env);
	if (l.sound >= 0) {
		pthread_mutex_lock(&lock);
		s = player_sound(env, self);
		if (s != NULL)
			start_sound(s);
		pthread_mutex_unlock(&lock);
		return;
	}
	/* a media time set before the start is applied now */
	start = (*env)->GetDoubleField(env, self, j.bd_start_time);
	if (start >= 0)
		(*env)->SetDoubleField(env, self, j.bd_start_time, -1.0);
	pthread_mutex_lock(&lock);
	reopen = !is_owner(env, self) || pb.opened == NULL || !(*env)->IsSameObject(env, pb.opened, l.obj);
	pthread_mutex_unlock(&lock);
	if (reopen)
		open_playlist(env, self, &l);
	pthread_mutex_lock(&lock);
	if (start >= 0)
		reposition(start);
	if (!pb.playing) {
		pb.since = now();
		pb.playing = 1;
	}
	pb.started_at = now();
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_syrafen_javax_media_BDPlayer_playStop0(JNIEnv *env, jobject self)
{
	struct locator l;
	struct sound *s;
	double t;

	if (!read_locator(env, self, &l))
		return;
	pthread_mutex_lock(&lock);
	if (l.sound >= 0) {
		s = player_sound(env, self);
		if (s != NULL)
			stop_sound(s);
	} else if (is_owner(env, self) && pb.playing) {
		t = now();
		pb.base = position(t);
		pb.since = t;
		pb.playing = 0;
	}
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_syrafen_javax_media_BDPlayer_close0(JNIEnv *env, jobject self, jboolean isSound)
{
	pthread_mutex_lock(&lock);
	free_sound(env, self);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_syrafen_javax_media_BDPlayer_nativeCloseVideo(JNIEnv *env, jobject self)
{
	double t;

	pthread_mutex_lock(&lock);
	if (is_owner(env, self)) {
		t = now();
		pb.base = position(t);
		pb.since = t;
		pb.playing = 0;
		drop_owner(env);
	}
	pthread_mutex_unlock(&lock);
}

/* Seconds; 0 clears. A sound's stop time is kept by BDPlayer itself. */
JNIEXPORT void JNICALL Java_com_syrafen_javax_media_BDPlayer_setStopTime(JNIEnv *env, jobject self, jdouble seconds)
{
	struct locator l;

	if (!read_locator(env, self, &l) || l.sound >= 0)
		return;
	pthread_mutex_lock(&lock);
	pb.stop = seconds > 0 ? seconds : 0;
	pb.stop_fired = 0;
	pthread_mutex_unlock(&lock);
}

JNIEXPORT jdouble JNICALL Java_com_syrafen_javax_media_BDPlayer_getPlaybackStopTime(JNIEnv *env, jobject self)
{
	jdouble stop;

	pthread_mutex_lock(&lock);
	stop = pb.stop;
	pthread_mutex_unlock(&lock);
	return stop;
}

JNIEXPORT jdouble JNICALL Java_com_syrafen_javax_media_BDPlayer_getMediaPlaybackTime(JNIEnv *env, jobject self)
{
	struct locator l;
	struct sound *s;
	jdouble p = 0;

	if (!read_locator(env, self, &l))
		return 0;
	pthread_mutex_lock(&lock);
	if (l.sound >= 0) {
		s = player_sound(env, self);
		p = s != NULL ? sound_position(s, now()) : 0;
	} else {
		p = position(now());
	}
	pthread_mutex_unlock(&lock);
	return p;
}

JNIEXPORT void JNICALL Java_com_syrafen_javax_media_BDPlayer_setMediaTime(JNIEnv *env, jobject self,
	jdouble seconds)
{
	struct locator l;
	struct sound *s;
	int playing;

	if (!read_locator(env, self, &l))
		return;
	pthread_mutex_lock(&lock);
	if (l.sound >= 0) {
		s = player_sound(env, self);
		if (s != NULL) {
			s->pos = clampd(seconds, 0, s->duration);
			s->since = now();
			s->finished = 0;
		}
	} else {
		playing = pb.playing;
		reposition(seconds);
		pb.playing = playing;
	}
	pthread_mutex_unlock(&lock);
}

/* Seconds; 0 when unknown. */
JNIEXPORT jdouble JNICALL Java_com_syrafen_javax_media_BDPlayer_getPlaybackDuration(JNIEnv *env, jobject self)
{
	struct locator l;
	struct sound *s;
	jdouble d = 0;

	if (!read_locator(env, self, &l))
		return 0;
	pthread_mutex_lock(&lock);
	if (l.sound >= 0) {
		s = player_sound(env, self);
		d = s != NULL ? s->duration : 0;
	} else {
		d = duration();
	}
	pthread_mutex_unlock(&lock);
	return d;
}

/* ---- com.syrafen.javax.media.AudioPlayer ---- */

/* Builds the sound from mData and gives it a sound buffer (mSoundBufferId). */
JNIEXPORT void JNICALL Java_com_syrafen_javax_media_AudioPlayer_playRealizing(JNIEnv *env, jobject self)
{
	unsigned char head[4096];
	jbyteArray data;
	int n = 0, buffer;
	long size = 0;
	double length;
	struct sound *s;

	if (!media_init(env))
		return;
	data = (jbyteArray)(*env)->GetObjectField(env, self, j.audio_data);
	if (data != NULL) {
		size = (*env)->GetArrayLength(env, data);
		n = size < (long)sizeof head ? (int)size : (int)sizeof head;
		(*env)->GetByteArrayRegion(env, data, 0, n, (jbyte *)head);
	}
	length = size > 0 ? clip_duration(head, n, size) : 0;
	pthread_mutex_lock(&lock);
	buffer = next_buffer;
	next_buffer = next_buffer >= 0xfffe ? 1 : next_buffer + 1;
	s = new_sound(env, self);
	if (s != NULL) {
		s->audio = 1;
		s->code = buffer << 16 | 0xffff;
		s->duration = length;
	}
	pthread_mutex_unlock(&lock);
	if (s != NULL)
		(*env)->SetIntField(env, self, j.audio_buffer, buffer);
}

JNIEXPORT void JNICALL Java_com_syrafen_javax_media_AudioPlayer_playStart0(JNIEnv *env, jobject self)
{
	struct sound *s;

	ensure_thread(env);
	pthread_mutex_lock(&lock);
	s = player_sound(env, self);
	if (s != NULL)
		start_sound(s);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_syrafen_javax_media_AudioPlayer_playStop0(JNIEnv *env, jobject self)
{
	struct sound *s;

	pthread_mutex_lock(&lock);
	s = player_sound(env, self);
	if (s != NULL)
		stop_sound(s);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_syrafen_javax_media_AudioPlayer_close0(JNIEnv *env, jobject self, jboolean eos)
{
	pthread_mutex_lock(&lock);
	free_sound(env, self);
	pthread_mutex_unlock(&lock);
}

/* Nanoseconds; 0 without a sound. */
JNIEXPORT jlong JNICALL Java_com_syrafen_javax_media_AudioPlayer_getDurationNative(JNIEnv *env, jobject self)
{
	struct sound *s;
	jlong ns = 0;

	pthread_mutex_lock(&lock);
	s = player_sound(env, self);
	if (s != NULL)
		ns = (jlong)(s->duration * 1e9);
	pthread_mutex_unlock(&lock);
	return ns;
}

/* ---- com.syrafen.javax.media.VideoPlayer (drip feed) ---- */

static int find_drip(JNIEnv *env, jobject player)
{
	int i;

	for (i = 0; i < MAX_DRIPS; i++)
		if (drips[i].used && (*env)->IsSameObject(env, drips[i].player, player))
			return i;
	return -1;
}

static void free_drip(JNIEnv *env, jobject player)
{
	int i = find_drip(env, player);

	if (i >= 0) {
		(*env)->DeleteWeakGlobalRef(env, drips[i].player);
		if (drips[i].source != NULL)
			(*env)->DeleteGlobalRef(env, drips[i].source);
		memset(&drips[i], 0, sizeof drips[i]);
	}
}

/* Drip feed plays on the video plane only while no playlist is presented. */
JNIEXPORT jboolean JNICALL Java_com_syrafen_javax_media_VideoPlayer_canPlayDripFeed(JNIEnv *env, jobject self)
{
	int playing;

	pthread_mutex_lock(&lock);
	playing = pb.playing;
	pthread_mutex_unlock(&lock);
	return playing ? JNI_FALSE : JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_syrafen_javax_media_VideoPlayer_playPrefetch(JNIEnv *env, jobject self)
{
	jclass c = (*env)->FindClass(env, "com/syrafen/javax/media/PlayerImpl");
	jmethodID m = c != NULL ? (*env)->GetMethodID(env, c, "prefetchComplete",
		"(Ljavax/media/ControllerErrorEvent;)V") : NULL;

	if (m != NULL)
		(*env)->CallVoidMethod(env, self, m, NULL);
}

JNIEXPORT void JNICALL Java_com_syrafen_javax_media_VideoPlayer_playStart(JNIEnv *env, jobject self,
	jboolean isReadyThread)
{
	jobject source;
	int i;

	ensure_thread(env);
	if (!media_init(env))
		return;
	source = (*env)->GetObjectField(env, self, j.video_source);
	pthread_mutex_lock(&lock);
	free_drip(env, self);
	for (i = 0; i < MAX_DRIPS && drips[i].used; i++)
		;
	if (i < MAX_DRIPS) {
		drips[i].used = 1;
		drips[i].player = (*env)->NewWeakGlobalRef(env, self);
		drips[i].source = source != NULL ? (*env)->NewGlobalRef(env, source) : NULL;
	}
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_syrafen_javax_media_VideoPlayer_playStop(JNIEnv *env, jobject self)
{
	pthread_mutex_lock(&lock);
	free_drip(env, self);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_syrafen_javax_media_VideoPlayer_finalize(JNIEnv *env, jobject self)
{
	pthread_mutex_lock(&lock);
	free_drip(env, self);
	pthread_mutex_unlock(&lock);
}

/* ---- data sources ---- */

static jstring bdmv_dir(JNIEnv *env)
{
	char path[1100];

	snprintf(path, sizeof path, "%s/BDMV", bdj_vfs_root);
	return (*env)->NewStringUTF(env, path);
}

JNIEXPORT jstring JNICALL Java_com_syrafen_javax_media_FileDataSource_getBDMVDir(JNIEnv *env, jobject self)
{
	return bdmv_dir(env);
}

JNIEXPORT jstring JNICALL Java_com_syrafen_javax_media_ByteArrayDataSource_getBDMVDir(JNIEnv *env, jobject self)
{
	return bdmv_dir(env);
}

/* ---- gain: the overall, primary, secondary and sound (interactive audio) mixers ---- */

static jboolean mixer_mute(int m)
{
	jboolean mute;

	pthread_mutex_lock(&lock);
	mute = mixers[m].mute ? JNI_TRUE : JNI_FALSE;
	pthread_mutex_unlock(&lock);
	return mute;
}

static jfloat mixer_db(int m)
{
	jfloat db;

	pthread_mutex_lock(&lock);
	db = (jfloat)mixers[m].db;
	pthread_mutex_unlock(&lock);
	return db;
}

static jfloat mixer_level(int m)
{
	jfloat level;

	pthread_mutex_lock(&lock);
	level = mixers[m].level;
	pthread_mutex_unlock(&lock);
	return level;
}

/* Level = 10^(dB/20), at most 1 (the loudest useful level), 0 at MIN_DB and below. */
static jfloat mixer_set_db(int m, jfloat db)
{
	pthread_mutex_lock(&lock);
	mixers[m].db = db;
	mixers[m].level = db <= MIN_DB ? 0.0f : db >= 0 ? 1.0f : (float)exp_(db / 20.0 * log_(10));
	pthread_mutex_unlock(&lock);
	return db;
}

static jfloat mixer_set_level(int m, jfloat level)
{
	level = (jfloat)clampd(level, 0, 1);
	pthread_mutex_lock(&lock);
	mixers[m].level = level;
	mixers[m].db = level > 0 ? 20.0 * log_(level) / log_(10) : MIN_DB;
	pthread_mutex_unlock(&lock);
	return level;
}

static void mixer_set_mute(int m, jboolean mute)
{
	pthread_mutex_lock(&lock);
	mixers[m].mute = mute != JNI_FALSE;
	pthread_mutex_unlock(&lock);
}

#define GAIN_NATIVES(CLASS, LEVEL, MIXER) \
JNIEXPORT jboolean JNICALL NATIVE(CLASS, _getMute)(JNIEnv *env, jobject self) { return mixer_mute(MIXER); } \
JNIEXPORT jfloat JNICALL NATIVE(CLASS, _getDB)(JNIEnv *env, jobject self) { return mixer_db(MIXER); } \
JNIEXPORT jfloat JNICALL NATIVE(CLASS, LEVEL)(JNIEnv *env, jobject self) { return mixer_level(MIXER); } \
JNIEXPORT jfloat JNICALL NATIVE(CLASS, _nativeSetDB)(JNIEnv *env, jobject self, jfloat db) \
	{ return mixer_set_db(MIXER, db); } \
JNIEXPORT jfloat JNICALL NATIVE(CLASS, _nativeSetLevel)(JNIEnv *env, jobject self, jfloat level) \
	{ return mixer_set_level(MIXER, level); } \
JNIEXPORT void JNICALL NATIVE(CLASS, _nativeSetMute)(JNIEnv *env, jobject self, jboolean mute) \
	{ mixer_set_mute(MIXER, mute); }

GAIN_NATIVES(Java_com_syrafen_javax_media_GainControlImpl, _getLevel0, MIX_SOUND)
GAIN_NATIVES(Java_com_syrafen_bluray_media_OverallGainControlImpl, _getLevel0, MIX_OVERALL)
GAIN_NATIVES(Java_com_syrafen_bluray_media_PrimaryGainControlImpl, _getLevel, MIX_PRIMARY)
GAIN_NATIVES(Java_com_syrafen_bluray_media_SecondaryGainControlImpl, _getLevel, MIX_SECONDARY)

/* ---- panning and audio metadata ---- */

JNIEXPORT void JNICALL Java_com_syrafen_bluray_media_PanningControlImpl_nativeSetLeftRight(JNIEnv *env,
	jobject self, jfloat b)
{
	pthread_mutex_lock(&lock);
	pan_left_right = (float)clampd(b, -1, 1);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_syrafen_bluray_media_PanningControlImpl_nativeSetFrontRear(JNIEnv *env,
	jobject self, jfloat f)
{
	pthread_mutex_lock(&lock);
	pan_front_rear = (float)clampd(f, -1, 1);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_syrafen_bluray_media_PanningControlImpl_nativeSetPosition(JNIEnv *env,
	jobject self, jfloat x, jfloat y)
{
	pthread_mutex_lock(&lock);
	pan_left_right = (float)clampd(x, -1, 1);
	pan_front_rear = (float)clampd(y, -1, 1);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT jfloat JNICALL Java_com_syrafen_bluray_media_PanningControlImpl_getFrontRear(JNIEnv *env, jobject self)
{
	jfloat f;

	pthread_mutex_lock(&lock);
	f = pan_front_rear;
	pthread_mutex_unlock(&lock);
	return f;
}

JNIEXPORT jfloat JNICALL Java_com_syrafen_bluray_media_PanningControlImpl_getLeftRight(JNIEnv *env, jobject self)
{
	jfloat b;

	pthread_mutex_lock(&lock);
	b = pan_left_right;
	pthread_mutex_unlock(&lock);
	return b;
}

JNIEXPORT jboolean JNICALL Java_com_syrafen_bluray_media_AudioMetadataControlImpl_isMetaDataProcessingOn(
	JNIEnv *env, jobject self)
{
	jboolean on;

	pthread_mutex_lock(&lock);
	on = metadata_on ? JNI_TRUE : JNI_FALSE;
	pthread_mutex_unlock(&lock);
	return on;
}

JNIEXPORT void JNICALL Java_com_syrafen_bluray_media_AudioMetadataControlImpl_setMetaDataProcessingOn(
	JNIEnv *env, jobject self, jboolean on)
{
	pthread_mutex_lock(&lock);
	metadata_on = on != JNI_FALSE;
	pthread_mutex_unlock(&lock);
}

/* ---- streams: primary and secondary audio, subtitles ---- */

/* Reports the stream of the kind just selected to MediaSelectListeners (TitleManager sends it only
   when bluray.event.extension=YES), in V1, A1, V2, A2, PG order, -1 for the other kinds: a BDLocator
   takes at most two component tags. */
static void media_selected(JNIEnv *env, int kind)
{
	jint v1, a1, v2, a2, pg;

	pthread_mutex_lock(&lock);
	v1 = kind == S_VIDEO && current_stream(S_VIDEO) != NULL ? 1 : -1;
	a1 = kind == S_AUDIO && current_stream(S_AUDIO) != NULL ? stream_number(S_AUDIO) : -1;
	v2 = kind == S_VIDEO2 && current_stream(S_VIDEO2) != NULL ? stream_number(S_VIDEO2) : -1;
	a2 = kind == S_AUDIO2 && current_stream(S_AUDIO2) != NULL ? stream_number(S_AUDIO2) : -1;
	pg = kind == S_PG && current_stream(S_PG) != NULL ? stream_number(S_PG) : -1;
	pthread_mutex_unlock(&lock);
	tm_call(env, "notifyMediaSelectEvent", "(IIIII)V", v1, a1, v2, a2, pg);
}

static void select_stream(JNIEnv *env, int kind, int n)
{
	int valid, changed = 0;

	pthread_mutex_lock(&lock);
	valid = stream_get(kind, n) != NULL;
	if (valid) {
		changed = stream_number(kind) != n;
		set_stream_number(kind, n);
	}
	pthread_mutex_unlock(&lock);
	if (!valid)
		throw_new(env, "org/bluray/media/StreamNotAvailableException", "no such stream");
	else if (changed)
		media_selected(env, kind);
}

static void select_language(JNIEnv *env, int kind, jstring language)
{
	const char *lang;
	int n;

	if (language == NULL) {
		throw_new(env, "org/davic/media/LanguageNotAvailableException", "null language");
		return;
	}
	lang = (*env)->GetStringUTFChars(env, language, NULL);
	if (lang == NULL)
		return;
	pthread_mutex_lock(&lock);
	n = stream_by_language(kind, lang);
	pthread_mutex_unlock(&lock);
	(*env)->ReleaseStringUTFChars(env, language, lang);
	if (n == 0)
		throw_new(env, "org/davic/media/LanguageNotAvailableException", "no stream in that language");
	else
		select_stream(env, kind, n);
}

static jobjectArray list_languages(JNIEnv *env, int kind)
{
	const char *values[NUM_STREAMS];
	int i, n;

	pthread_mutex_lock(&lock);
	n = stream_count(kind);
	for (i = 0; i < n; i++)
		values[i] = stream_get(kind, i + 1)->lang;
	pthread_mutex_unlock(&lock);
	return string_array(env, n, values);
}

/* The language of the selected stream, "" when none is. */
static jstring current_language(JNIEnv *env, int kind)
{
	const struct stream *s;

	pthread_mutex_lock(&lock);
	s = current_stream(kind);
	pthread_mutex_unlock(&lock);
	return (*env)->NewStringUTF(env, s != NULL ? s->lang : "");
}

static jstring select_default_language(JNIEnv *env, int kind, int language_psr)
{
	int n;

	pthread_mutex_lock(&lock);
	n = preferred_stream(kind, language_psr);
	pthread_mutex_unlock(&lock);
	if (n > 0)
		select_stream(env, kind, n);
	return current_language(env, kind);
}

static jint current_stream_number(int kind)
{
	jint n;

	pthread_mutex_lock(&lock);
	n = stream_number(kind);
	pthread_mutex_unlock(&lock);
	return n;
}

static jintArray list_stream_numbers(JNIEnv *env, int kind)
{
	jint numbers[NUM_STREAMS];
	int i, n;

	pthread_mutex_lock(&lock);
	n = stream_count(kind);
	pthread_mutex_unlock(&lock);
	for (i = 0; i < n; i++)
		numbers[i] = i + 1;
	return int_array(env, n, numbers);
}

#define AUDIO_NATIVES(CLASS, KIND) \
JNIEXPORT void JNICALL NATIVE(CLASS, _selectLanguage)(JNIEnv *env, jobject self, jstring language) \
	{ select_language(env, KIND, language); } \
JNIEXPORT jobjectArray JNICALL NATIVE(CLASS, _listAvailableLanguages)(JNIEnv *env, jobject self) \
	{ return list_languages(env, KIND); } \
JNIEXPORT jstring JNICALL NATIVE(CLASS, _getCurrentLanguage)(JNIEnv *env, jobject self) \
	{ return current_language(env, KIND); } \
JNIEXPORT jstring JNICALL NATIVE(CLASS, _selectDefaultLanguage)(JNIEnv *env, jobject self) \
	{ return select_default_language(env, KIND, 16); } \
JNIEXPORT jint JNICALL NATIVE(CLASS, _getCurrentStreamNumber)(JNIEnv *env, jobject self) \
	{ return current_stream_number(KIND); } \
JNIEXPORT jintArray JNICALL NATIVE(CLASS, _listAvailableStreamNumbers)(JNIEnv *env, jobject self) \
	{ return list_stream_numbers(env, KIND); } \
JNIEXPORT void JNICALL NATIVE(CLASS, _selectStreamNumber)(JNIEnv *env, jobject self, jint n) \
	{ select_stream(env, KIND, n); }

AUDIO_NATIVES(Java_com_syrafen_bluray_media_PrimaryAudioControlImpl, S_AUDIO)
AUDIO_NATIVES(Java_com_syrafen_bluray_media_SecondaryAudioControlImpl, S_AUDIO2)

#define SUBTITLING Java_com_syrafen_bluray_media_SubtitlingControlImpl

/* PSR 2 bit 31: subtitles displayed. Returns the previous state. */
static jboolean set_subtitling(JNIEnv *env, jboolean on)
{
	int old;

	pthread_mutex_lock(&lock);
	old = (psr[2] & 0x80000000) != 0;
	psr[2] = on ? (jint)(psr[2] | 0x80000000) : (jint)(psr[2] & ~0x80000000);
	pthread_mutex_unlock(&lock);
	if (old != (on != JNI_FALSE))
		tm_call(env, "notifySubtitleSelectedEvent", "(I)V", (jint)(on != JNI_FALSE));
	return old ? JNI_TRUE : JNI_FALSE;
}

static jboolean subtitling_on(void)
{
	int on;

	pthread_mutex_lock(&lock);
	on = (psr[2] & 0x80000000) != 0;
	pthread_mutex_unlock(&lock);
	return on ? JNI_TRUE : JNI_FALSE;
}

/* 1: presentation graphics, 2: text subtitle, 0: none selected. */
static int subtitle_type(void)
{
	const struct stream *s = current_stream(S_PG);

	return s == NULL ? 0 : s->coding == 0x92 ? 2 : 1;
}

/* PSR 2 bit 30: PiP subtitles. Returns the previous mode. */
JNIEXPORT jboolean JNICALL NATIVE(SUBTITLING, _setPipSubtitleMode)(JNIEnv *env, jobject self, jboolean mode)
{
	int old;

	pthread_mutex_lock(&lock);
	old = (psr[2] & 0x40000000) != 0;
	psr[2] = mode ? (psr[2] | 0x40000000) : (psr[2] & ~0x40000000);
	pthread_mutex_unlock(&lock);
	return old ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL NATIVE(SUBTITLING, _isPipSubtitleMode)(JNIEnv *env, jobject self)
{
	int mode;

	pthread_mutex_lock(&lock);
	mode = (psr[2] & 0x40000000) != 0;
	pthread_mutex_unlock(&lock);
	return mode ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jstring JNICALL NATIVE(SUBTITLING, _getCurrentLanguage)(JNIEnv *env, jobject self)
{
	return current_language(env, S_PG);
}

JNIEXPORT jint JNICALL NATIVE(SUBTITLING, _currentSubtitleType)(JNIEnv *env, jobject self)
{
	int type;

	pthread_mutex_lock(&lock);
	type = subtitle_type();
	pthread_mutex_unlock(&lock);
	return type;
}

JNIEXPORT jboolean JNICALL NATIVE(SUBTITLING, _isSubtitleTypeAvailable)(JNIEnv *env, jobject self, jint type)
{
	int n, count, found = 0;

	pthread_mutex_lock(&lock);
	count = stream_count(S_PG);
	for (n = 1; n <= count; n++)
		if ((stream_get(S_PG, n)->coding == 0x92 ? 2 : 1) == type)
			found = 1;
	pthread_mutex_unlock(&lock);
	return found ? JNI_TRUE : JNI_FALSE;
}

/* Text subtitle styles (PSR 12) apply only to a text subtitle stream. */
JNIEXPORT jint JNICALL NATIVE(SUBTITLING, _getSubtitleStyle)(JNIEnv *env, jobject self)
{
	int type, style;

	pthread_mutex_lock(&lock);
	type = subtitle_type();
	style = psr[12] & 0xff;
	pthread_mutex_unlock(&lock);
	if (type != 2) {
		throw_new(env, "org/bluray/media/TextSubtitleNotAvailableException", "no text subtitle selected");
		return 0;
	}
	return style;
}

JNIEXPORT void JNICALL NATIVE(SUBTITLING, _setSubtitleStyle)(JNIEnv *env, jobject self, jint style)
{
	int type;

	if (style < 1 || (style > 25 && style != 255)) {
		throw_new(env, "org/bluray/media/SubtitleStyleNotAvailableException", "no such style");
		return;
	}
	pthread_mutex_lock(&lock);
	type = subtitle_type();
	if (type == 2)
		psr[12] = style;
	pthread_mutex_unlock(&lock);
	if (type != 2)
		throw_new(env, "org/bluray/media/TextSubtitleNotAvailableException", "no text subtitle selected");
}

JNIEXPORT jobjectArray JNICALL NATIVE(SUBTITLING, _listAvailableLanguages)(JNIEnv *env, jobject self)
{
	return list_languages(env, S_PG);
}

JNIEXPORT jstring JNICALL NATIVE(SUBTITLING, _selectDefaultLanguage)(JNIEnv *env, jobject self)
{
	return select_default_language(env, S_PG, 17);
}

JNIEXPORT void JNICALL NATIVE(SUBTITLING, _selectLanguage)(JNIEnv *env, jobject self, jstring language)
{
	select_language(env, S_PG, language);
}

JNIEXPORT void JNICALL NATIVE(SUBTITLING, _selectStreamNumber)(JNIEnv *env, jobject self, jint n)
{
	select_stream(env, S_PG, n);
}

JNIEXPORT void JNICALL NATIVE(SUBTITLING, _selectSubtitle)(JNIEnv *env, jobject self, jint n)
{
	select_stream(env, S_PG, n);
}

JNIEXPORT jboolean JNICALL NATIVE(SUBTITLING, _isSubtitlingOn)(JNIEnv *env, jobject self)
{
	return subtitling_on();
}

JNIEXPORT jboolean JNICALL NATIVE(SUBTITLING, _setSubtitling)(JNIEnv *env, jobject self, jboolean on)
{
	return set_subtitling(env, on);
}

JNIEXPORT jintArray JNICALL NATIVE(SUBTITLING, _listAvailableStreamNumbers)(JNIEnv *env, jobject self)
{
	return list_stream_numbers(env, S_PG);
}

JNIEXPORT jint JNICALL NATIVE(SUBTITLING, _getCurrentStreamNumber)(JNIEnv *env, jobject self)
{
	return current_stream_number(S_PG);
}

JNIEXPORT jboolean JNICALL Java_com_syrafen_dvb_media_SubtitlingEventControlImpl_isSubtitlingOn(JNIEnv *env,
	jobject self)
{
	return subtitling_on();
}

JNIEXPORT jboolean JNICALL Java_com_syrafen_dvb_media_SubtitlingEventControlImpl_setSubtitling(JNIEnv *env,
	jobject self, jboolean on)
{
	return set_subtitling(env, on);
}

/* ---- angle, playback control, UO mask ---- */

/* Every play item has two angles. */
static int available_angles(void)
{
	return pb.pl.id >= 0 ? 2 : 0;
}

JNIEXPORT jint JNICALL Java_com_syrafen_bluray_media_AngleControlImpl_getAvailableAngles(JNIEnv *env, jobject self)
{
	jint n;

	pthread_mutex_lock(&lock);
	n = available_angles();
	pthread_mutex_unlock(&lock);
	return n;
}

JNIEXPORT jint JNICALL Java_com_syrafen_bluray_media_AngleControlImpl_getCurrentAngle(JNIEnv *env, jobject self)
{
	jint angle;

	pthread_mutex_lock(&lock);
	angle = psr[3];
	pthread_mutex_unlock(&lock);
	return angle;
}

static void select_angle(JNIEnv *env, int angle)
{
	int valid, changed = 0;

	pthread_mutex_lock(&lock);
	valid = angle >= 1 && angle <= available_angles();
	if (valid) {
		changed = psr[3] != angle;
		psr[3] = angle;
	}
	pthread_mutex_unlock(&lock);
	if (!valid)
		throw_new(env, "org/bluray/media/InvalidAngleException", "no such angle");
	else if (changed)
		tm_call(env, "sendAngleChangeEvent", "(I)V", (jint)angle);
}

JNIEXPORT void JNICALL Java_com_syrafen_bluray_media_AngleControlImpl_selectAngle(JNIEnv *env, jobject self,
	jint angle)
{
	select_angle(env, angle);
}

JNIEXPORT void JNICALL Java_com_syrafen_bluray_media_AngleControlImpl_selectDefaultAngle(JNIEnv *env, jobject self)
{
	int angles;

	pthread_mutex_lock(&lock);
	angles = available_angles();
	pthread_mutex_unlock(&lock);
	if (angles > 0)
		select_angle(env, 1);
}

static void seek_playing(double p)
{
	int playing = pb.playing;

	reposition(p);
	pb.playing = playing;
}

JNIEXPORT void JNICALL Java_com_syrafen_bluray_media_PlaybackControlImpl_nativeskipToMark(JNIEnv *env,
	jobject self, jint mark)
{
	int valid;

	pthread_mutex_lock(&lock);
	valid = mark >= 0 && mark < pb.pl.n_marks;
	if (valid)
		seek_playing(pb.pl.marks[mark]);
	pthread_mutex_unlock(&lock);
	if (!valid)
		throw_new(env, "java/lang/IllegalArgumentException", "no such mark");
}

/* Marks of the disc table are entry marks; there are no link points (type 2). */
static jboolean skip_mark(int type, int forward)
{
	double p, best = 0;
	int i, found = 0;

	if (type == 2)
		return JNI_FALSE;
	pthread_mutex_lock(&lock);
	p = position(now());
	for (i = 0; i < pb.pl.n_marks; i++) {
		double m = pb.pl.marks[i];
		if (forward ? m > p + 0.001 && (!found || m < best) : m < p - 0.001 && (!found || m > best)) {
			best = m;
			found = 1;
		}
	}
	if (found)
		seek_playing(best);
	pthread_mutex_unlock(&lock);
	return found ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_syrafen_bluray_media_PlaybackControlImpl_skipToNextMark(JNIEnv *env,
	jobject self, jint type)
{
	return skip_mark(type, 1);
}

JNIEXPORT jboolean JNICALL Java_com_syrafen_bluray_media_PlaybackControlImpl_skipToPreviousMark(JNIEnv *env,
	jobject self, jint type)
{
	return skip_mark(type, 0);
}

JNIEXPORT void JNICALL Java_com_syrafen_bluray_media_PlaybackControlImpl_skipToPlayItem(JNIEnv *env,
	jobject self, jint item)
{
	int valid;

	pthread_mutex_lock(&lock);
	valid = item >= 0 && item < pb.pl.n_items;
	if (valid)
		seek_playing(pb.pl.item_start[item]);
	pthread_mutex_unlock(&lock);
	if (!valid)
		throw_new(env, "java/lang/IllegalArgumentException", "no such play item");
}

/* The user operations the presented play item masks (titles.txt's uomask). */
JNIEXPORT jbooleanArray JNICALL Java_com_syrafen_bluray_media_UOMaskTableControlImpl_getMaskedUOTable(JNIEnv *env,
	jobject self)
{
	jbooleanArray a = (*env)->NewBooleanArray(env, NUM_UO);
	jboolean uo_mask[NUM_UO];
	int i;

	if (a != NULL) {
		pthread_mutex_lock(&lock);
		for (i = 0; i < NUM_UO; i++)
			uo_mask[i] = (current_uo_mask() >> i) & 1;
		(*env)->SetBooleanArrayRegion(env, a, 0, NUM_UO, uo_mask);
		pthread_mutex_unlock(&lock);
	}
	return a;
}

/* ---- video presentation: the primary video and the PiP (secondary) video ---- */

static int read_rect(JNIEnv *env, jobject r, struct rect *out)
{
	jclass c;

	if (r == NULL)
		return 0;
	c = (*env)->GetObjectClass(env, r);
	out->x = (*env)->GetIntField(env, r, (*env)->GetFieldID(env, c, "x", "I"));
	out->y = (*env)->GetIntField(env, r, (*env)->GetFieldID(env, c, "y", "I"));
	out->w = (*env)->GetIntField(env, r, (*env)->GetFieldID(env, c, "width", "I"));
	out->h = (*env)->GetIntField(env, r, (*env)->GetFieldID(env, c, "height", "I"));
	(*env)->DeleteLocalRef(env, c);
	return !check(env);
}

static jobject new_rect(JNIEnv *env, struct rect r)
{
	return new_object(env, "java/awt/Rectangle", "(IIII)V", r.x, r.y, r.w, r.h);
}

/* The part of a clip region inside the decoded video; 0 when nothing is left. */
static int clip_to_video(const struct video *v, struct rect *r)
{
	int x2 = clampi(r->x + r->w, 0, v->in_w), y2 = clampi(r->y + r->h, 0, v->in_h);

	r->x = clampi(r->x, 0, v->in_w);
	r->y = clampi(r->y, 0, v->in_h);
	r->w = x2 - r->x;
	r->h = y2 - r->y;
	return r->w > 0 && r->h > 0;
}

static jobject vp_input_size(JNIEnv *env, struct video *v)
{
	int w, h;

	pthread_mutex_lock(&lock);
	w = v->in_w;
	h = v->in_h;
	pthread_mutex_unlock(&lock);
	return new_object(env, "java/awt/Dimension", "(II)V", w, h);
}

/* The decoded video's size after scaling, clipping aside. */
static jobject vp_video_size(JNIEnv *env, struct video *v)
{
	int w, h;

	pthread_mutex_lock(&lock);
	w = (int)(v->in_w * v->sx + 0.5f);
	h = (int)(v->in_h * v->sy + 0.5f);
	pthread_mutex_unlock(&lock);
	return new_object(env, "java/awt/Dimension", "(II)V", w, h);
}

/* The screen area (normalized) of the shown (clipped) video or of the total decoded video,
   optionally cut to the screen. */
static jobject vp_area(JNIEnv *env, struct video *v, int total, int on_screen)
{
	float x, y, w, h, x2, y2;

	pthread_mutex_lock(&lock);
	x = v->x;
	y = v->y;
	w = v->clip.w * v->sx / SCREEN_W;
	h = v->clip.h * v->sy / SCREEN_H;
	if (total) {
		x -= v->clip.x * v->sx / SCREEN_W;
		y -= v->clip.y * v->sy / SCREEN_H;
		w = v->in_w * v->sx / SCREEN_W;
		h = v->in_h * v->sy / SCREEN_H;
	}
	pthread_mutex_unlock(&lock);
	if (on_screen) {
		x2 = (float)clampd(x + w, 0, 1);
		y2 = (float)clampd(y + h, 0, 1);
		x = (float)clampd(x, 0, 1);
		y = (float)clampd(y, 0, 1);
		w = x2 - x;
		h = y2 - y;
	}
	return new_object(env, "org/havi/ui/HScreenRectangle", "(FFFF)V", (double)x, (double)y, (double)w, (double)h);
}

static jobject vp_get_clip(JNIEnv *env, struct video *v)
{
	struct rect r;

	pthread_mutex_lock(&lock);
	r = v->clip;
	pthread_mutex_unlock(&lock);
	return new_rect(env, r);
}

/* Sets the clip region (null: the whole video); 0 when nothing of it is inside the video. */
static int vp_clip(JNIEnv *env, struct video *v, jobject rect)
{
	struct rect r;
	int ok;

	if (rect == NULL) {
		pthread_mutex_lock(&lock);
		v->clip.x = v->clip.y = 0;
		v->clip.w = v->in_w;
		v->clip.h = v->in_h;
		pthread_mutex_unlock(&lock);
		return 1;
	}
	if (!read_rect(env, rect, &r))
		return 0;
	pthread_mutex_lock(&lock);
	ok = clip_to_video(v, &r);
	if (ok)
		v->clip = r;
	pthread_mutex_unlock(&lock);
	return ok;
}

static jobject vp_set_clip(JNIEnv *env, struct video *v, jobject rect)
{
	vp_clip(env, v, rect);
	return vp_get_clip(env, v);
}

static jfloatArray scaling_range(JNIEnv *env)
{
	float range[2] = { MIN_SCALE, MAX_SCALE };

	return float_array(env, 2, range);
}

/* The factor in use: BackgroundVideoPresentationControlImpl reads it as the first entry. */
static jfloatArray scaling_factor(JNIEnv *env, struct video *v, int vertical)
{
	float f;

	pthread_mutex_lock(&lock);
	f = vertical ? v->sy : v->sx;
	pthread_mutex_unlock(&lock);
	return float_array(env, 1, &f);
}

static int valid_scale(float s)
{
	return s >= MIN_SCALE && s <= MAX_SCALE;
}

#define VIDEO_PRESENTATION_NATIVES(CLASS, VIDEO) \
JNIEXPORT jobject JNICALL NATIVE(CLASS, _getInputVideoSize)(JNIEnv *env, jobject self) \
	{ return vp_input_size(env, VIDEO); } \
JNIEXPORT jobject JNICALL NATIVE(CLASS, _getVideoSize)(JNIEnv *env, jobject self) \
	{ return vp_video_size(env, VIDEO); } \
JNIEXPORT jobject JNICALL NATIVE(CLASS, _getActiveVideoArea)(JNIEnv *env, jobject self) \
	{ return vp_area(env, VIDEO, 0, 0); } \
JNIEXPORT jobject JNICALL NATIVE(CLASS, _getActiveVideoAreaOnScreen)(JNIEnv *env, jobject self) \
	{ return vp_area(env, VIDEO, 0, 1); } \
JNIEXPORT jobject JNICALL NATIVE(CLASS, _getTotalVideoArea)(JNIEnv *env, jobject self) \
	{ return vp_area(env, VIDEO, 1, 0); } \
JNIEXPORT jobject JNICALL NATIVE(CLASS, _getTotalVideoAreaOnScreen)(JNIEnv *env, jobject self) \
	{ return vp_area(env, VIDEO, 1, 1); } \
JNIEXPORT jboolean JNICALL NATIVE(CLASS, _supportsClipping)(JNIEnv *env, jobject self) \
	{ return JNI_TRUE; } \
JNIEXPORT jobject JNICALL NATIVE(CLASS, _setClipRegion)(JNIEnv *env, jobject self, jobject rect) \
	{ return vp_set_clip(env, VIDEO, rect); } \
JNIEXPORT jobject JNICALL NATIVE(CLASS, _getClipRegion)(JNIEnv *env, jobject self) \
	{ return vp_get_clip(env, VIDEO); } \
JNIEXPORT jfloatArray JNICALL NATIVE(CLASS, _supportsArbitraryHorizontalScaling)(JNIEnv *env, jobject self) \
	{ return scaling_range(env); } \
JNIEXPORT jfloatArray JNICALL NATIVE(CLASS, _supportsArbitraryVerticalScaling)(JNIEnv *env, jobject self) \
	{ return scaling_range(env); } \
JNIEXPORT jfloatArray JNICALL NATIVE(CLASS, _getHorizontalScalingFactors)(JNIEnv *env, jobject self) \
	{ return scaling_factor(env, VIDEO, 0); } \
JNIEXPORT jfloatArray JNICALL NATIVE(CLASS, _getVerticalScalingFactors)(JNIEnv *env, jobject self) \
	{ return scaling_factor(env, VIDEO, 1); } \
JNIEXPORT jbyte JNICALL NATIVE(CLASS, _getPositioningCapability)(JNIEnv *env, jobject self) \
	{ return 0; /* POS_CAP_FULL */ }

#define BVPC Java_com_syrafen_dvb_media_BackgroundVideoPresentationControlImpl
VIDEO_PRESENTATION_NATIVES(BVPC, &primary)
VIDEO_PRESENTATION_NATIVES(Java_com_syrafen_bluray_media_PiPControlImpl, &pip)
VIDEO_PRESENTATION_NATIVES(Java_com_syrafen_bluray_media_AsynchronousPiPControlImpl, &pip)

JNIEXPORT jobject JNICALL NATIVE(BVPC, _getClosestMatch)(JNIEnv *env, jobject self, jobject vt)
{
	jobject clip, point, result;
	jfloatArray factors;
	float s[2] = { 1, 1 }, x = 0, y = 0;
	struct rect r;

	if (vt == NULL)
		return NULL;
	clip = call_object(env, vt, "getClipRegion", "()Ljava/awt/Rectangle;");
	factors = (jfloatArray)call_object(env, vt, "getScalingFactors", "()[F");
	point = call_object(env, vt, "getVideoPosition", "()Lorg/havi/ui/HScreenPoint;");
	if (factors != NULL && (*env)->GetArrayLength(env, factors) >= 2)
		(*env)->GetFloatArrayRegion(env, factors, 0, 2, s);
	if (point != NULL) {
		jclass pc = (*env)->GetObjectClass(env, point);
		x = (*env)->GetFloatField(env, point, (*env)->GetFieldID(env, pc, "x", "F"));
		y = (*env)->GetFloatField(env, point, (*env)->GetFieldID(env, pc, "y", "F"));
	}
	if (clip != NULL && read_rect(env, clip, &r)) {
		pthread_mutex_lock(&lock);
		if (!clip_to_video(&primary, &r))
			r = (struct rect){ 0, 0, primary.in_w, primary.in_h };
		pthread_mutex_unlock(&lock);
		clip = new_rect(env, r);
	}
	point = new_object(env, "org/havi/ui/HScreenPoint", "(FF)V", (double)x, (double)y);
	result = new_object(env, "org/dvb/media/VideoTransformation",
		"(Ljava/awt/Rectangle;FFLorg/havi/ui/HScreenPoint;)V", clip,
		clampd(s[0], MIN_SCALE, MAX_SCALE), clampd(s[1], MIN_SCALE, MAX_SCALE), point);
	return result;
}

JNIEXPORT jboolean JNICALL NATIVE(BVPC, _n_1setVideoTransformation)(JNIEnv *env, jobject self, jfloat x, jfloat y,
	jfloat sx, jfloat sy)
{
	if (!valid_scale(sx) || !valid_scale(sy))
		return JNI_FALSE;
	pthread_mutex_lock(&lock);
	primary.x = x;
	primary.y = y;
	primary.sx = sx;
	primary.sy = sy;
	pthread_mutex_unlock(&lock);
	return JNI_TRUE;
}

JNIEXPORT void JNICALL NATIVE(BVPC, _resetVideoSettings)(JNIEnv *env, jobject self)
{
	struct video fresh = PRIMARY_DEFAULT;

	pthread_mutex_lock(&lock);
	primary = fresh;
	pthread_mutex_unlock(&lock);
}

JNIEXPORT jboolean JNICALL NATIVE(BVPC, _setClippingRegion)(JNIEnv *env, jobject self, jobject rect)
{
	return vp_clip(env, &primary, rect) ? JNI_TRUE : JNI_FALSE;
}

/* PiP is available while a secondary video stream is selected and displayed. */
JNIEXPORT jboolean JNICALL NATIVE(BVPC, _getPiPAvailable)(JNIEnv *env, jobject self)
{
	int available;

	pthread_mutex_lock(&lock);
	available = pip_available();
	pthread_mutex_unlock(&lock);
	return available ? JNI_TRUE : JNI_FALSE;
}

/* ---- PiP control: PSR 14 holds the secondary video stream (bits 15-8) and its display flag
   (bit 31) ---- */

static void pip_set_display(jboolean enable)
{
	pthread_mutex_lock(&lock);
	psr[14] = enable ? (jint)(psr[14] | 0x80000000) : (jint)(psr[14] & ~0x80000000);
	pthread_mutex_unlock(&lock);
}

static jboolean pip_display(void)
{
	int on;

	pthread_mutex_lock(&lock);
	on = (psr[14] & 0x80000000) != 0;
	pthread_mutex_unlock(&lock);
	return on ? JNI_TRUE : JNI_FALSE;
}

static void pip_set_full_screen(jboolean on)
{
	pthread_mutex_lock(&lock);
	pip_full_screen = on != JNI_FALSE;
	pthread_mutex_unlock(&lock);
}

static jboolean pip_get_full_screen(void)
{
	int on;

	pthread_mutex_lock(&lock);
	on = pip_full_screen;
	pthread_mutex_unlock(&lock);
	return on ? JNI_TRUE : JNI_FALSE;
}

#define PIP_NATIVES(CLASS, SYNCED) \
JNIEXPORT void JNICALL NATIVE(CLASS, _setDisplay)(JNIEnv *env, jobject self, jboolean enable) \
	{ pip_set_display(enable); } \
JNIEXPORT jboolean JNICALL NATIVE(CLASS, _getDisplay)(JNIEnv *env, jobject self) \
	{ return pip_display(); } \
JNIEXPORT jboolean JNICALL NATIVE(CLASS, _getIsSyncedDuringTrickPlay)(JNIEnv *env, jobject self) \
	{ return SYNCED; } \
JNIEXPORT void JNICALL NATIVE(CLASS, _setFullScreen)(JNIEnv *env, jobject self, jboolean on) \
	{ pip_set_full_screen(on); } \
JNIEXPORT jboolean JNICALL NATIVE(CLASS, _getFullScreen)(JNIEnv *env, jobject self) \
	{ return pip_get_full_screen(); } \
JNIEXPORT void JNICALL NATIVE(CLASS, _selectStreamNumber)(JNIEnv *env, jobject self, jint n) \
	{ select_stream(env, S_VIDEO2, n); } \
JNIEXPORT jint JNICALL NATIVE(CLASS, _getPiPStream)(JNIEnv *env, jobject self) \
	{ return current_stream_number(S_VIDEO2); }

#define ASYNC_PIP Java_com_syrafen_bluray_media_AsynchronousPiPControlImpl
PIP_NATIVES(Java_com_syrafen_bluray_media_PiPControlImpl, JNI_TRUE)
PIP_NATIVES(ASYNC_PIP, JNI_FALSE)

/* The asynchronous PiP's own clock: start, pause, resume, stop. */
static double async_elapsed(void)
{
	return async_state == ASYNC_PLAYING ? async_base + (now() - async_since) : async_base;
}

JNIEXPORT void JNICALL NATIVE(ASYNC_PIP, _start)(JNIEnv *env, jobject self)
{
	pthread_mutex_lock(&lock);
	async_base = 0;
	async_since = now();
	async_state = ASYNC_PLAYING;
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL NATIVE(ASYNC_PIP, _pause)(JNIEnv *env, jobject self)
{
	pthread_mutex_lock(&lock);
	if (async_state == ASYNC_PLAYING) {
		async_base = async_elapsed();
		async_state = ASYNC_PAUSED;
	}
	pthread_mutex_unlock(&lock);
}

JNIEXPORT jboolean JNICALL NATIVE(ASYNC_PIP, _resume)(JNIEnv *env, jobject self)
{
	int resumed;

	pthread_mutex_lock(&lock);
	resumed = async_state == ASYNC_PAUSED;
	if (resumed) {
		async_since = now();
		async_state = ASYNC_PLAYING;
	}
	pthread_mutex_unlock(&lock);
	return resumed ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL NATIVE(ASYNC_PIP, _stop)(JNIEnv *env, jobject self)
{
	pthread_mutex_lock(&lock);
	async_base = 0;
	async_state = ASYNC_STOPPED;
	pthread_mutex_unlock(&lock);
}

JNIEXPORT jdouble JNICALL NATIVE(ASYNC_PIP, _getPiPElapsedTime)(JNIEnv *env, jobject self)
{
	jdouble t;

	pthread_mutex_lock(&lock);
	t = async_elapsed();
	pthread_mutex_unlock(&lock);
	return t;
}

/* ---- AWTVideoSizeControl: the primary video in screen pixels ---- */

static jobject awt_size(JNIEnv *env, struct rect src, struct rect dst)
{
	jobject s = new_rect(env, src), d = new_rect(env, dst);

	return new_object(env, "javax/tv/media/AWTVideoSize", "(Ljava/awt/Rectangle;Ljava/awt/Rectangle;)V", s, d);
}

static struct rect full_video(void)
{
	struct rect r = { 0, 0, primary.in_w, primary.in_h };

	return r;
}

#define AWT_SIZE Java_com_sun_tv_media_AWTVideoSizeControlImpl

JNIEXPORT jobject JNICALL NATIVE(AWT_SIZE, _getSize)(JNIEnv *env, jobject self)
{
	struct rect src, dst;

	pthread_mutex_lock(&lock);
	src = primary.clip;
	dst.x = (int)(primary.x * SCREEN_W + 0.5f);
	dst.y = (int)(primary.y * SCREEN_H + 0.5f);
	dst.w = (int)(src.w * primary.sx + 0.5f);
	dst.h = (int)(src.h * primary.sy + 0.5f);
	pthread_mutex_unlock(&lock);
	return awt_size(env, src, dst);
}

JNIEXPORT jobject JNICALL NATIVE(AWT_SIZE, _getDefaultSize)(JNIEnv *env, jobject self)
{
	struct rect screen = { 0, 0, SCREEN_W, SCREEN_H };

	return awt_size(env, full_video(), screen);
}

JNIEXPORT jobject JNICALL NATIVE(AWT_SIZE, _getSourceVideoSize)(JNIEnv *env, jobject self)
{
	return vp_input_size(env, &primary);
}

/* The size setSize would apply: the source cut to the video, the scaling kept in range. */
static int awt_check(JNIEnv *env, jobject size, struct rect *src, struct rect *dst, float *sx, float *sy)
{
	jobject s, d;

	if (size == NULL)
		return 0;
	s = call_object(env, size, "getSource", "()Ljava/awt/Rectangle;");
	d = call_object(env, size, "getDestination", "()Ljava/awt/Rectangle;");
	if (!read_rect(env, s, src) || !read_rect(env, d, dst))
		return 0;
	if (!clip_to_video(&primary, src))
		*src = full_video();
	*sx = (float)clampd(dst->w > 0 ? (double)dst->w / src->w : 1, MIN_SCALE, MAX_SCALE);
	*sy = (float)clampd(dst->h > 0 ? (double)dst->h / src->h : 1, MIN_SCALE, MAX_SCALE);
	dst->w = (int)(src->w * *sx + 0.5f);
	dst->h = (int)(src->h * *sy + 0.5f);
	return 1;
}

JNIEXPORT jobject JNICALL NATIVE(AWT_SIZE, _checkSize)(JNIEnv *env, jobject self, jobject size)
{
	struct rect src, dst;
	float sx, sy;

	if (!awt_check(env, size, &src, &dst, &sx, &sy))
		return NULL;
	return awt_size(env, src, dst);
}

JNIEXPORT jboolean JNICALL NATIVE(AWT_SIZE, _setSize)(JNIEnv *env, jobject self, jobject size)
{
	struct rect src, dst;
	float sx, sy, x, y;
	int changed;

	if (!awt_check(env, size, &src, &dst, &sx, &sy))
		return JNI_FALSE;
	x = (float)dst.x / SCREEN_W;
	y = (float)dst.y / SCREEN_H;
	pthread_mutex_lock(&lock);
	changed = memcmp(&primary.clip, &src, sizeof src) != 0 || primary.sx != sx || primary.sy != sy
		|| primary.x != x || primary.y != y;
	primary.clip = src;
	primary.sx = sx;
	primary.sy = sy;
	primary.x = x;
	primary.y = y;
	pthread_mutex_unlock(&lock);
	return changed ? JNI_TRUE : JNI_FALSE;
}

/* ---- media-time cues ---- */

#define TIME_EVENTS Java_com_syrafen_davic_media_MediaTimeEventControlImpl

/* A cue at mediaTime (ns) of the presented playlist, or of the clip when the control's player is
   an AudioPlayer; the player thread reports it through the control's sendMediaTimeEvent each time
   playback passes it. */
JNIEXPORT void JNICALL NATIVE(TIME_EVENTS, _nativeNotifyWhen)(JNIEnv *env, jobject self, jobject listener,
	jlong time, jint id)
{
	jobject player;
	int i;

	if (!media_init(env))
		return;
	player = (*env)->GetObjectField(env, self, j.time_player);
	pthread_mutex_lock(&lock);
	for (i = 0; i < MAX_CUES && cues[i].used; i++)
		;
	if (i < MAX_CUES) {
		cues[i].used = 1;
		cues[i].control = (*env)->NewWeakGlobalRef(env, self);
		cues[i].player = player != NULL ? (*env)->NewWeakGlobalRef(env, player) : NULL;
		cues[i].listener = listener != NULL ? (*env)->NewGlobalRef(env, listener) : NULL;
		cues[i].time = time;
		cues[i].id = id;
	}
	pthread_mutex_unlock(&lock);
	if (i >= MAX_CUES)
		fprintf(stderr, "bdjhost: too many media time cues\n");
}

/* Cues up to this media time (ns) count as passed. */
JNIEXPORT void JNICALL NATIVE(TIME_EVENTS, _setCurrentTimeForNotifyWhen)(JNIEnv *env, jobject self, jlong time)
{
	pthread_mutex_lock(&lock);
	pb.checked = time / 1e9;
	pb.inclusive = 0;
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL NATIVE(TIME_EVENTS, _doClearNotifyWhenList)(JNIEnv *env, jobject self)
{
	int i;

	pthread_mutex_lock(&lock);
	for (i = 0; i < MAX_CUES; i++) {
		if (cues[i].used && (*env)->IsSameObject(env, cues[i].control, self)) {
			(*env)->DeleteWeakGlobalRef(env, cues[i].control);
			if (cues[i].player != NULL)
				(*env)->DeleteWeakGlobalRef(env, cues[i].player);
			if (cues[i].listener != NULL)
				(*env)->DeleteGlobalRef(env, cues[i].listener);
			memset(&cues[i], 0, sizeof cues[i]);
		}
	}
	pthread_mutex_unlock(&lock);
}
