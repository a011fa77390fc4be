/*
 * STAND-IN for the game's native engine and its updater (libmqcj, libautoupdater, libsutil, ... all built from this
 * one file): every JNI function the Java code calls logs its call through android.util.Log (tag "Engine").
 * The updater stands in for the update server with what the file update_offer.ini in the data folder says.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

static void engine_log(JNIEnv *env, const char *fmt, ...)
{
	char msg[1024];
	va_list args;
	va_start(args, fmt);
	vsnprintf(msg, sizeof(msg), fmt, args);
	va_end(args);
	jclass log = (*env)->FindClass(env, "android/util/Log");
	if (log == NULL) {
		(*env)->ExceptionClear(env);
		return;
	}
	jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
	jstring tag = (*env)->NewStringUTF(env, "Engine");
	jstring text = (*env)->NewStringUTF(env, msg);
	(*env)->CallStaticIntMethod(env, log, d, tag, text);
	(*env)->DeleteLocalRef(env, tag);
	(*env)->DeleteLocalRef(env, text);
	(*env)->DeleteLocalRef(env, log);
}

/* copies a Java string into buf ("" for null) */
static const char *cstr(JNIEnv *env, jstring s, char *buf, size_t size)
{
	buf[0] = 0;
	if (s != NULL) {
		const char *c = (*env)->GetStringUTFChars(env, s, NULL);
		snprintf(buf, size, "%s", c);
		(*env)->ReleaseStringUTFChars(env, s, c);
	}
	return buf;
}

/* ---------------------------------------------------------------- the updater (SLaunchActivity) */

#define MAX_FILES 64
#define MAX_EVENTS (MAX_FILES * 5 + 8)
#define SPEED (512 * 1024) /* bytes per second the stand-in downloads at */

/* event types and sub types as SLaunchActivity reads them */
enum { EV_DOWNLOAD = 0, EV_UPDATE = 1 };
enum { UP_FAILED = 0, UP_START = 1, UP_FILESTART = 2, UP_SELF = 3, UP_SUCCESS = 4, UP_USERABORT = 5, UP_DOWNLOADWAIT = 6 };
enum { DL_FILESTAT = 2, DL_PROCESS = 3 };

struct event {
	int type, sub;
	int param[3];
	char desc[256];
};

static char data_path[512];
static char offer_version[64];
static char offer_files[MAX_FILES][256];
static long offer_sizes[MAX_FILES];
static int offer_count;
static int offer_self;
static int has_offer;

static struct event events[MAX_EVENTS];
static int event_count, event_next;
static struct event latest;

static void offer_path(char *buf, size_t size, const char *name)
{
	snprintf(buf, size, "%s/%s", data_path, name);
}

/* reads update_offer.ini: version=..., self=1, file=<path> <size> */
static void read_offer(void)
{
	char path[600], line[512];
	has_offer = 0;
	offer_count = 0;
	offer_self = 0;
	offer_version[0] = 0;
	offer_path(path, sizeof(path), "update_offer.ini");
	FILE *f = fopen(path, "r");
	if (f == NULL)
		return;
	while (fgets(line, sizeof(line), f) != NULL) {
		line[strcspn(line, "\r\n")] = 0;
		if (strncmp(line, "version=", 8) == 0) {
			snprintf(offer_version, sizeof(offer_version), "%s", line + 8);
		} else if (strncmp(line, "self=", 5) == 0) {
			offer_self = atoi(line + 5);
		} else if (strncmp(line, "file=", 5) == 0 && offer_count < MAX_FILES) {
			char *space = strrchr(line + 5, ' ');
			if (space == NULL)
				continue;
			*space = 0;
			snprintf(offer_files[offer_count], sizeof(offer_files[0]), "%s", line + 5);
			offer_sizes[offer_count] = atol(space + 1);
			offer_count++;
		}
	}
	fclose(f);
	has_offer = offer_version[0] != 0;
}

static void push_event(int type, int sub, int p0, int p1, int p2, const char *desc)
{
	struct event *e = &events[event_count++];
	e->type = type;
	e->sub = sub;
	e->param[0] = p0;
	e->param[1] = p1;
	e->param[2] = p2;
	snprintf(e->desc, sizeof(e->desc), "%s", desc);
}

/* writes a downloaded file of the offered size into the data folder */
static int deliver(const char *name, long size)
{
	char path[800];
	snprintf(path, sizeof(path), "%s/%s", data_path, name);
	for (char *p = path + strlen(data_path) + 1; *p; p++) {
		if (*p == '/') {
			*p = 0;
			mkdir(path, 0755);
			*p = '/';
		}
	}
	FILE *f = fopen(path, "wb");
	if (f == NULL)
		return 0;
	if (size > 0) {
		fseek(f, size - 1, SEEK_SET);
		fputc(0, f);
	}
	fclose(f);
	return 1;
}

/* the offer is served: the server's files are local now */
static void consume_offer(void)
{
	char from[600], to[600];
	offer_path(from, sizeof(from), "update_offer.ini");
	offer_path(to, sizeof(to), "update_offer.done");
	rename(from, to);
}

JNIEXPORT jboolean JNICALL Java_com_pelredor_lib_SLaunchActivity_prepareUpdate(JNIEnv *env, jclass cls, jstring dataPath,
		jstring libPath, jstring logPath, jstring pkgName, jstring abi, jint versionCode)
{
	char lib[512], log[512], pkg[128], a[64];
	cstr(env, dataPath, data_path, sizeof(data_path));
	engine_log(env, "prepareUpdate data=%s lib=%s log=%s pkg=%s abi=%s versionCode=%d", data_path,
			cstr(env, libPath, lib, sizeof(lib)), cstr(env, logPath, log, sizeof(log)), cstr(env, pkgName, pkg, sizeof(pkg)),
			cstr(env, abi, a, sizeof(a)), versionCode);
	event_count = event_next = 0;
	memset(&latest, 0, sizeof(latest));
	return data_path[0] != 0;
}

JNIEXPORT jint JNICALL Java_com_pelredor_lib_SLaunchActivity_chkNeedUpdate(JNIEnv *env, jclass cls)
{
	read_offer();
	engine_log(env, "chkNeedUpdate: %s", has_offer ? offer_version : "up to date");
	return has_offer ? 1 : 2;
}

JNIEXPORT jboolean JNICALL Java_com_pelredor_lib_SLaunchActivity_chkUpdateCfg(JNIEnv *env, jclass cls, jstring name,
		jstring desPath, jstring url, jstring urlCrc, jstring etag, jint begin)
{
	char n[128], d[512], u[512];
	engine_log(env, "chkUpdateCfg %s -> %s from %s", cstr(env, name, n, sizeof(n)), cstr(env, desPath, d, sizeof(d)),
			cstr(env, url, u, sizeof(u)));
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_pelredor_lib_SLaunchActivity_isSupperVersion(JNIEnv *env, jclass cls)
{
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_pelredor_lib_SLaunchActivity_startUpdate(JNIEnv *env, jclass cls, jboolean install)
{
	long total = 0;
	read_offer();
	engine_log(env, "startUpdate install=%d offer=%s files=%d", install, offer_version, offer_count);
	event_count = event_next = 0;
	if (!has_offer && !install)
		return JNI_FALSE;
	/* a full install with nothing offered: the local data is all there is */
	for (int i = 0; i < offer_count; i++)
		total += offer_sizes[i];
	push_event(EV_UPDATE, UP_START, 0, 0, 0, offer_version);
	/* param 2 points at the answer: 1 go on, 0 abort */
	if (offer_count > 0)
		push_event(EV_UPDATE, UP_DOWNLOADWAIT, offer_count, (int)total, 1, offer_version);
	for (int i = 0; i < offer_count; i++) {
		push_event(EV_DOWNLOAD, DL_FILESTAT, 0, (int)offer_sizes[i], 0, offer_files[i]);
		for (int q = 1; q <= 4; q++)
			push_event(EV_DOWNLOAD, DL_PROCESS, (int)(offer_sizes[i] * q / 4), (int)offer_sizes[i], SPEED, offer_files[i]);
	}
	push_event(EV_UPDATE, UP_FILESTART, 0, 0, 0, offer_version);
	push_event(EV_UPDATE, offer_self ? UP_SELF : UP_SUCCESS, 0, 0, 0, offer_version);
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_pelredor_lib_SLaunchActivity_peekUpdateEvent(JNIEnv *env, jclass cls)
{
	if (event_next >= event_count)
		return JNI_FALSE;
	/* the answer written to the download wait decides what follows */
	if (latest.type == EV_UPDATE && latest.sub == UP_DOWNLOADWAIT && latest.param[2] == 0) {
		engine_log(env, "update refused");
		event_count = event_next = 0;
		memset(&latest, 0, sizeof(latest));
		latest.type = EV_UPDATE;
		latest.sub = UP_USERABORT;
		return JNI_TRUE;
	}
	latest = events[event_next++];
	/* a quarter of the file takes its time at SPEED (at most 2 s); the file is written when it is complete */
	if (latest.type == EV_DOWNLOAD && latest.sub == DL_PROCESS) {
		long ms = (long)latest.param[1] / 4 * 1000 / SPEED;
		usleep((ms > 2000 ? 2000 : ms) * 1000);
	}
	if (latest.type == EV_DOWNLOAD && latest.sub == DL_PROCESS && latest.param[0] == latest.param[1]
			&& !deliver(latest.desc, latest.param[1])) {
		engine_log(env, "download failed: %s", latest.desc);
		event_count = event_next = 0;
		latest.type = EV_UPDATE;
		latest.sub = UP_FAILED;
	} else if (has_offer && latest.type == EV_UPDATE && (latest.sub == UP_SUCCESS || latest.sub == UP_SELF)) {
		consume_offer();
	}
	engine_log(env, "update event type=%d sub=%d params=%d,%d,%d %s", latest.type, latest.sub, latest.param[0],
			latest.param[1], latest.param[2], latest.desc);
	return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_com_pelredor_lib_SLaunchActivity_getLatestUpdateEventType(JNIEnv *env, jclass cls)
{
	return latest.type;
}

JNIEXPORT jint JNICALL Java_com_pelredor_lib_SLaunchActivity_getLatestUpdateEventSubType(JNIEnv *env, jclass cls)
{
	return latest.sub;
}

JNIEXPORT jstring JNICALL Java_com_pelredor_lib_SLaunchActivity_getLatestUpdateEventDesc(JNIEnv *env, jclass cls)
{
	return (*env)->NewStringUTF(env, latest.desc);
}

JNIEXPORT jint JNICALL Java_com_pelredor_lib_SLaunchActivity_getLatestUpdateEventParam(JNIEnv *env, jclass cls, jint idx)
{
	return idx >= 0 && idx < 3 ? latest.param[idx] : 0;
}

JNIEXPORT void JNICALL Java_com_pelredor_lib_SLaunchActivity_modifyLatestUpdateEventParamAsPointer(JNIEnv *env, jclass cls,
		jint idx, jint value)
{
	engine_log(env, "answer param %d = %d", idx, value);
	if (idx >= 0 && idx < 3)
		latest.param[idx] = value;
}

JNIEXPORT void JNICALL Java_com_pelredor_lib_SLaunchActivity_downloadSvrList(JNIEnv *env, jclass cls)
{
	engine_log(env, "downloadSvrList");
}

JNIEXPORT void JNICALL Java_com_pelredor_lib_SLaunchActivity_doneUpdate(JNIEnv *env, jclass cls)
{
	engine_log(env, "doneUpdate");
}

/* ---------------------------------------------------------------- the engine (SUtility) */

JNIEXPORT void JNICALL Java_com_pelredor_lib_SUtility_preInitEngine(JNIEnv *env, jclass cls, jstring dataPath,
		jobject surface, jboolean lowMem)
{
	char d[512];
	engine_log(env, "preInitEngine data=%s surface=%s lowMem=%d", cstr(env, dataPath, d, sizeof(d)),
			surface != NULL ? "yes" : "no", lowMem);
}

JNIEXPORT void JNICALL Java_com_pelredor_lib_SUtility_excFromUIThread(JNIEnv *env, jclass cls, jstring script)
{
	char s[900];
	engine_log(env, "script %s", cstr(env, script, s, sizeof(s)));
}

JNIEXPORT void JNICALL Java_com_pelredor_lib_SUtility_nativeLog(JNIEnv *env, jclass cls, jstring text)
{
	char s[900];
	engine_log(env, "log %s", cstr(env, text, s, sizeof(s)));
}

/* the virtual keyboard's text goes to the engine: it reads SVKeyboard.curVKString */
JNIEXPORT void JNICALL Java_com_pelredor_lib_SUtility_triggerInput(JNIEnv *env, jclass cls)
{
	char s[900];
	jclass kb = (*env)->FindClass(env, "com/pelredor/lib/SVKeyboard");
	if (kb == NULL) {
		(*env)->ExceptionClear(env);
		engine_log(env, "input (no keyboard)");
		return;
	}
	jfieldID field = (*env)->GetStaticFieldID(env, kb, "curVKString", "Ljava/lang/String;");
	jstring text = (jstring)(*env)->GetStaticObjectField(env, kb, field);
	engine_log(env, "input %s", cstr(env, text, s, sizeof(s)));
}

JNIEXPORT void JNICALL Java_com_pelredor_lib_SUtility_jniReinit(JNIEnv *env, jclass cls)
{
	engine_log(env, "jniReinit");
}

JNIEXPORT void JNICALL Java_com_pelredor_lib_SUtility_setGAsset(JNIEnv *env, jclass cls, jobject assets)
{
	engine_log(env, "setGAsset %s", assets != NULL ? "assets" : "null");
}

/* ---------------------------------------------------------------- the crash handler (libCrashHandler) */

JNIEXPORT void JNICALL Java_com_taltevel_helper_exception_CrashHandler_jniInit(JNIEnv *env, jobject self)
{
	engine_log(env, "CrashHandler jniInit: native crash handler installed");
}

/* ---------------------------------------------------------------- the push module (libpush, SService) */

JNIEXPORT void JNICALL Java_com_pelredor_lib_SService_reload(JNIEnv *env, jclass cls, jstring dataPath)
{
	char d[512];
	engine_log(env, "push reload data=%s", cstr(env, dataPath, d, sizeof(d)));
}

JNIEXPORT void JNICALL Java_com_pelredor_lib_SService_breathe(JNIEnv *env, jclass cls)
{
	engine_log(env, "push breathe");
}

JNIEXPORT void JNICALL Java_com_pelredor_lib_SService_schedule(JNIEnv *env, jclass cls)
{
	engine_log(env, "push schedule");
}
