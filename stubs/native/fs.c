/*
 * Stand-in for the native Blu-ray player: its file systems and storage areas. The player keeps
 * persistent storage (nvs, under dvb.persistent.root), the disc's virtual file system (vfs, under
 * bluray.vfs.root, read-only, with the binding unit content of a VFS update laid over it) and the
 * binding unit data area (under bluray.bindingunit.root). The file-system natives do real file
 * I/O there. A path they get is a host path under the root, a platform path (/NVS/..., /VFS/...,
 * /BUDA/...) or a path relative to the root; paths that leave the root are refused. Open files
 * are kept as host file descriptors in the Java object's mStream field (descriptor + 1, 0 when
 * closed); nvs file attributes are kept in memory per host path.
 * Also here: the data areas' sizes, the VFS manager's state and the service domain's JAR check.
 */
#include <dirent.h>
#include <errno.h>
#include <fcntl.h>
#include <limits.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/ioctl.h>
#include <sys/stat.h>
#include <sys/statvfs.h>
#include <unistd.h>
#include "bdjhost.h"

enum area { NVS, VFS, BUDA };

static const char *area_prefix[] = { "/NVS", "/VFS", "/BUDA" };

/* BZ_* of the JDK's java.io.FileSystem. */
#define BA_EXISTS	0x01
#define BA_REGULAR	0x02
#define BA_DIRECTORY	0x04
#define BA_HIDDEN	0x08

/* File attribute bits of the nvs natives: world r/w, organisation r/w, application r/w. */
#define ATTR_APP_RW	0x03
#define ATTR_ALL_READ	0x2a

#define MAX_ATTRS	512
#define MAX_ON_EXIT	256
#define MAX_CLIPS	256
#define IO_CHUNK	8192

static pthread_mutex_t fs_lock = PTHREAD_MUTEX_INITIALIZER;

/* ---------------------------------------------------------------- helpers */

static void throw_io(JNIEnv *env, const char *message)
{
	throw_new(env, "java/io/IOException", message);
}

static void throw_errno(JNIEnv *env)
{
	throw_io(env, strerror(errno));
}

/* Copies a Java string into buf; false for null or too long. */
static int get_chars(JNIEnv *env, jstring s, char *buf, size_t size)
{
	const char *chars;
	int ok;

	if (s == NULL)
		return 0;
	chars = (*env)->GetStringUTFChars(env, s, NULL);
	if (chars == NULL)
		return 0;
	ok = snprintf(buf, size, "%s", chars) < (int)size;
	(*env)->ReleaseStringUTFChars(env, s, chars);
	return ok;
}

/* Collapses empty, "." and ".." segments of an absolute path in place; false when ".." climbs above "/". */
static int normalize(char *path)
{
	char out[PATH_MAX];
	const char *s = path, *e;
	size_t n = 0, len;

	while (*s != '\0') {
		while (*s == '/')
			s++;
		if (*s == '\0')
			break;
		e = strchr(s, '/');
		if (e == NULL)
			e = s + strlen(s);
		len = (size_t)(e - s);
		if (len == 2 && s[0] == '.' && s[1] == '.') {
			if (n == 0)
				return 0;
			while (out[n - 1] != '/')
				n--;
			n--;
		} else if (!(len == 1 && s[0] == '.')) {
			if (n + 1 + len >= sizeof out)
				return 0;
			out[n++] = '/';
			memcpy(out + n, s, len);
			n += len;
		}
		s = e;
	}
	if (n == 0)
		out[n++] = '/';
	out[n] = '\0';
	memcpy(path, out, n + 1);
	return 1;
}

static int is_under(const char *path, const char *root)
{
	size_t n = strlen(root);

	if (strcmp(root, "/") == 0)
		return 1;
	return strncmp(path, root, n) == 0 && (path[n] == '/' || path[n] == '\0');
}

static void make_dirs(const char *dir)
{
	char buf[PATH_MAX];
	char *p;

	snprintf(buf, sizeof buf, "%s", dir);
	for (p = buf + 1; *p != '\0'; p++) {
		if (*p == '/') {
			*p = '\0';
			mkdir(buf, 0777);
			*p = '/';
		}
	}
	mkdir(buf, 0777);
}

/* The absolute, normalized host root of an area; false when it is not configured. Persistent
   storage always exists on a player, so its root is created when missing. */
static int area_root(JNIEnv *env, enum area area, char *root, size_t size)
{
	const char *configured = area == NVS ? bdj_persistent_root : area == VFS ? bdj_vfs_root : bdj_bindingunit_root;
	char buf[PATH_MAX], cwd[PATH_MAX];
	struct stat st;

	if (configured[0] == '\0')
		return 0;
	snprintf(buf, sizeof buf, "%s", configured);
	if (buf[0] != '/') {
		if (getcwd(cwd, sizeof cwd) == NULL)
			return 0;
		if (snprintf(root, size, "%s/%s", cwd, buf) >= (int)size)
			return 0;
		snprintf(buf, sizeof buf, "%s", root);
	}
	if (!normalize(buf) || snprintf(root, size, "%s", buf) >= (int)size)
		return 0;
	if (area == NVS && stat(root, &st) != 0)
		make_dirs(root);
	return 1;
}

/* Maps a path of an area onto the host; false when it lies outside the area. */
static int map_path(JNIEnv *env, enum area area, const char *path, char *out, size_t size)
{
	char root[PATH_MAX], full[PATH_MAX];
	size_t plen = strlen(area_prefix[area]);
	int n;

	if (path == NULL || !area_root(env, area, root, sizeof root))
		return 0;
	if (strncmp(path, area_prefix[area], plen) == 0 && (path[plen] == '/' || path[plen] == '\0'))
		n = snprintf(full, sizeof full, "%s/%s", root, path + plen);
	else if (path[0] != '/')
		n = snprintf(full, sizeof full, "%s/%s", root, path);
	else
		n = snprintf(full, sizeof full, "%s", path);
	if (n < 0 || n >= (int)sizeof full || !normalize(full) || !is_under(full, root))
		return 0;
	return snprintf(out, size, "%s", full) < (int)size;
}

static int map_string(JNIEnv *env, enum area area, jstring path, char *out, size_t size)
{
	char buf[PATH_MAX];

	return get_chars(env, path, buf, sizeof buf) && map_path(env, area, buf, out, size);
}

/* ---------------------------------------------------------------- VFS manager state */

#define VFS_STABLE	1
#define VFS_PREPARING	2
#define VFS_PREPARED	3
#define VFS_UPDATING	4

static struct {
	int state;
	char prepared[PATH_MAX];	/* binding unit directory of a prepared update */
	int prepared_title;		/* the title current when the update was requested */
	char overlay[PATH_MAX];		/* binding unit directory laid over the disc, "" for none */
	char disabled[MAX_CLIPS][8];	/* disabled clip ids */
	int ndisabled;
} vfs = { .state = VFS_STABLE };

/* The current title, through TitleManager.getCurrentTitle(); -1 when unknown. */
static int current_title(JNIEnv *env)
{
	jclass cls = (*env)->FindClass(env, "com/syrafen/bluray/ti/selection/TitleManager");
	jmethodID get;
	jint title;

	if (cls == NULL) {
		(*env)->ExceptionClear(env);
		return -1;
	}
	get = (*env)->GetStaticMethodID(env, cls, "getCurrentTitle", "()I");
	if (get == NULL) {
		(*env)->ExceptionClear(env);
		return -1;
	}
	title = (*env)->CallStaticIntMethod(env, cls, get);
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionClear(env);
		return -1;
	}
	return title;
}

/* A prepared update is applied when the title changes, as the player does at title selection. */
static void vfs_settle(JNIEnv *env)
{
	int prepared, title;

	pthread_mutex_lock(&fs_lock);
	prepared = vfs.state == VFS_PREPARED;
	pthread_mutex_unlock(&fs_lock);
	if (!prepared)
		return;
	title = current_title(env);
	pthread_mutex_lock(&fs_lock);
	if (vfs.state == VFS_PREPARED && title != vfs.prepared_title) {
		vfs.state = VFS_UPDATING;
		memcpy(vfs.overlay, vfs.prepared, sizeof vfs.overlay);
		vfs.prepared[0] = '\0';
		vfs.state = VFS_STABLE;
	}
	pthread_mutex_unlock(&fs_lock);
}

/* The overlay's counterpart of a disc path, or false when there is no overlay. */
static int overlay_path(JNIEnv *env, const char *disc_path, char *out, size_t size)
{
	char root[PATH_MAX];
	int ok = 0;

	if (!area_root(env, VFS, root, sizeof root))
		return 0;
	pthread_mutex_lock(&fs_lock);
	if (vfs.overlay[0] != '\0' && is_under(disc_path, root))
		ok = snprintf(out, size, "%s%s", vfs.overlay, disc_path + (strcmp(root, "/") == 0 ? 0 : strlen(root))) < (int)size;
	pthread_mutex_unlock(&fs_lock);
	return ok;
}

/* Maps a vfs path: the overlay's file when it has one, else the disc's. */
static int map_vfs(JNIEnv *env, const char *path, char *out, size_t size)
{
	char over[PATH_MAX];
	struct stat st;

	if (!map_path(env, VFS, path, out, size))
		return 0;
	vfs_settle(env);
	if (overlay_path(env, out, over, sizeof over) && lstat(over, &st) == 0)
		snprintf(out, size, "%s", over);
	return 1;
}

/* The path a java.io.File holds; false for null. */
static int file_string(JNIEnv *env, jobject file, char *buf, size_t size)
{
	static jmethodID get_path;
	jstring path;
	int ok;

	if (file == NULL)
		return 0;
	if (get_path == NULL) {
		jclass cls = (*env)->FindClass(env, "java/io/File");
		if (cls == NULL || (get_path = (*env)->GetMethodID(env, cls, "getPath", "()Ljava/lang/String;")) == NULL)
			return 0;
	}
	path = (jstring)(*env)->CallObjectMethod(env, file, get_path);
	ok = get_chars(env, path, buf, size);
	(*env)->DeleteLocalRef(env, path);
	return ok;
}

/* The host path of a java.io.File in an area; false for null or a path outside the area. */
static int file_path(JNIEnv *env, enum area area, jobject file, char *out, size_t size)
{
	char buf[PATH_MAX];

	if (!file_string(env, file, buf, sizeof buf))
		return 0;
	return area == VFS ? map_vfs(env, buf, out, size) : map_path(env, area, buf, out, size);
}

/* ---------------------------------------------------------------- nvs attributes and delete-on-exit */

static struct attr {
	char *path;
	int oid, aid, flags;
} attrs[MAX_ATTRS];
static int nattrs;

static char *on_exit_paths[MAX_ON_EXIT];
static int non_exit;

static int find_attr(const char *path)
{
	int i;

	for (i = 0; i < nattrs; i++)
		if (strcmp(attrs[i].path, path) == 0)
			return i;
	return -1;
}

static void drop_attr(const char *path)
{
	int i;

	pthread_mutex_lock(&fs_lock);
	i = find_attr(path);
	if (i >= 0) {
		free(attrs[i].path);
		attrs[i] = attrs[--nattrs];
	}
	pthread_mutex_unlock(&fs_lock);
}

/* Moves the records of a renamed file or directory (and of what it holds) to the new path. */
static void move_attrs(const char *from, const char *to)
{
	char buf[PATH_MAX];
	size_t n = strlen(from);
	char *moved;
	int i;

	pthread_mutex_lock(&fs_lock);
	for (i = 0; i < nattrs; i++) {
		if (!is_under(attrs[i].path, from))
			continue;
		if (snprintf(buf, sizeof buf, "%s%s", to, attrs[i].path + n) >= (int)sizeof buf)
			continue;
		moved = strdup(buf);
		if (moved == NULL)
			continue;
		free(attrs[i].path);
		attrs[i].path = moved;
	}
	pthread_mutex_unlock(&fs_lock);
}

static void delete_on_exit(void)
{
	int i;

	for (i = non_exit - 1; i >= 0; i--)
		if (unlink(on_exit_paths[i]) != 0)
			rmdir(on_exit_paths[i]);
}

/* ---------------------------------------------------------------- streams */

static jfieldID stream_field(JNIEnv *env, jobject self)
{
	return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "mStream", "J");
}

static int stream_fd(JNIEnv *env, jobject self)
{
	jfieldID id = stream_field(env, self);

	return id == NULL ? -1 : (int)((*env)->GetLongField(env, self, id) - 1);
}

static void set_stream_fd(JNIEnv *env, jobject self, int fd)
{
	jfieldID id = stream_field(env, self);

	if (id != NULL)
		(*env)->SetLongField(env, self, id, (jlong)fd + 1);
}

/* The descriptor of an open stream, or -1 with an IOException thrown. */
static int open_fd(JNIEnv *env, jobject self)
{
	int fd = stream_fd(env, self);

	if (fd < 0 && !(*env)->ExceptionCheck(env))
		throw_io(env, "Stream Closed");
	return fd;
}

static jboolean open_stream(JNIEnv *env, jobject self, enum area area, jobject file, int flags)
{
	char path[PATH_MAX];
	struct stat st;
	int fd, old;

	if (!file_path(env, area, file, path, sizeof path))
		return JNI_FALSE;
	if (area == VFS && (flags & O_ACCMODE) != O_RDONLY)
		return JNI_FALSE;
	do
		fd = open(path, flags | O_CLOEXEC, 0666);
	while (fd < 0 && errno == EINTR);
	if (fd < 0)
		return JNI_FALSE;
	if (fstat(fd, &st) != 0 || S_ISDIR(st.st_mode)) {
		close(fd);
		return JNI_FALSE;
	}
	old = stream_fd(env, self);
	if (old >= 0)
		close(old);
	set_stream_fd(env, self, fd);
	return JNI_TRUE;
}

static int mode_flags(JNIEnv *env, jstring mode)
{
	char m[8];

	if (!get_chars(env, mode, m, sizeof m))
		return -1;
	if (strcmp(m, "r") == 0)
		return O_RDONLY;
	if (strcmp(m, "rw") == 0)
		return O_RDWR | O_CREAT;
	if (strcmp(m, "rws") == 0)
		return O_RDWR | O_CREAT | O_SYNC;
	if (strcmp(m, "rwd") == 0)
		return O_RDWR | O_CREAT | O_DSYNC;
	return -1;
}

static jint read_byte(JNIEnv *env, jobject self)
{
	unsigned char c;
	ssize_t n;
	int fd = open_fd(env, self);

	if (fd < 0)
		return -1;
	do
		n = read(fd, &c, 1);
	while (n < 0 && errno == EINTR);
	if (n < 0) {
		throw_errno(env);
		return -1;
	}
	return n == 0 ? -1 : c;
}

static int check_bounds(JNIEnv *env, jbyteArray b, jint off, jint len)
{
	if (b == NULL) {
		throw_new(env, "java/lang/NullPointerException", NULL);
		return 0;
	}
	if (off < 0 || len < 0 || len > (*env)->GetArrayLength(env, b) - off) {
		throw_new(env, "java/lang/IndexOutOfBoundsException", NULL);
		return 0;
	}
	return 1;
}

static jint read_bytes(JNIEnv *env, jobject self, jbyteArray b, jint off, jint len)
{
	char buf[IO_CHUNK];
	jint total = 0;
	ssize_t n;
	size_t want;
	int fd;

	if (!check_bounds(env, b, off, len))
		return -1;
	fd = open_fd(env, self);
	if (fd < 0)
		return -1;
	if (len == 0)
		return 0;
	while (total < len) {
		want = (size_t)(len - total) < sizeof buf ? (size_t)(len - total) : sizeof buf;
		n = read(fd, buf, want);
		if (n < 0 && errno == EINTR)
			continue;
		if (n < 0) {
			if (total > 0)
				break;
			throw_errno(env);
			return -1;
		}
		if (n == 0)
			break;
		(*env)->SetByteArrayRegion(env, b, off + total, (jsize)n, (jbyte *)buf);
		total += (jint)n;
		if ((size_t)n < want)
			break;
	}
	return total == 0 ? -1 : total;
}

static int write_all(JNIEnv *env, int fd, const char *buf, size_t len)
{
	ssize_t n;

	while (len > 0) {
		n = write(fd, buf, len);
		if (n < 0 && errno == EINTR)
			continue;
		if (n < 0) {
			throw_errno(env);
			return 0;
		}
		buf += n;
		len -= (size_t)n;
	}
	return 1;
}

static void write_byte(JNIEnv *env, jobject self, jint b)
{
	char c = (char)b;
	int fd = open_fd(env, self);

	if (fd >= 0)
		write_all(env, fd, &c, 1);
}

static void write_bytes(JNIEnv *env, jobject self, jbyteArray b, jint off, jint len)
{
	char buf[IO_CHUNK];
	jint done = 0, n;
	int fd;

	if (!check_bounds(env, b, off, len))
		return;
	fd = open_fd(env, self);
	if (fd < 0)
		return;
	while (done < len) {
		n = len - done < (jint)sizeof buf ? len - done : (jint)sizeof buf;
		(*env)->GetByteArrayRegion(env, b, off + done, n, (jbyte *)buf);
		if (!write_all(env, fd, buf, (size_t)n))
			return;
		done += n;
	}
}

static jlong skip_bytes(JNIEnv *env, jobject self, jlong n)
{
	off_t from, to;
	int fd = open_fd(env, self);

	if (fd < 0)
		return 0;
	from = lseek(fd, 0, SEEK_CUR);
	if (from < 0 || (to = lseek(fd, (off_t)n, SEEK_CUR)) < 0) {
		throw_errno(env);
		return 0;
	}
	return (jlong)(to - from);
}

static jint available_bytes(JNIEnv *env, jobject self)
{
	struct stat st;
	off_t pos;
	int n, fd = open_fd(env, self);

	if (fd < 0)
		return 0;
	if (fstat(fd, &st) == 0 && S_ISREG(st.st_mode)) {
		pos = lseek(fd, 0, SEEK_CUR);
		if (pos < 0 || pos >= st.st_size)
			return 0;
		return st.st_size - pos > INT_MAX ? INT_MAX : (jint)(st.st_size - pos);
	}
	if (ioctl(fd, FIONREAD, &n) != 0) {
		throw_errno(env);
		return 0;
	}
	return n;
}

static void close_stream(JNIEnv *env, jobject self)
{
	int fd = stream_fd(env, self);

	if (fd < 0)
		return;
	set_stream_fd(env, self, -1);
	close(fd);
}

static jint raf_skip(JNIEnv *env, jobject self, jint n)
{
	struct stat st;
	off_t pos, to;
	int fd = open_fd(env, self);

	if (fd < 0 || n <= 0)
		return 0;
	if ((pos = lseek(fd, 0, SEEK_CUR)) < 0 || fstat(fd, &st) != 0) {
		throw_errno(env);
		return 0;
	}
	to = pos + n > st.st_size ? st.st_size : pos + n;
	if (to <= pos)
		return 0;
	if (lseek(fd, to, SEEK_SET) < 0) {
		throw_errno(env);
		return 0;
	}
	return (jint)(to - pos);
}

static jlong raf_pointer(JNIEnv *env, jobject self)
{
	off_t pos;
	int fd = open_fd(env, self);

	if (fd < 0)
		return 0;
	if ((pos = lseek(fd, 0, SEEK_CUR)) < 0)
		throw_errno(env);
	return pos < 0 ? 0 : (jlong)pos;
}

static void raf_seek(JNIEnv *env, jobject self, jlong pos)
{
	int fd = open_fd(env, self);

	if (fd < 0)
		return;
	if (pos < 0)
		throw_io(env, "Negative seek offset");
	else if (lseek(fd, (off_t)pos, SEEK_SET) < 0)
		throw_errno(env);
}

static jlong raf_length(JNIEnv *env, jobject self)
{
	struct stat st;
	int fd = open_fd(env, self);

	if (fd < 0)
		return 0;
	if (fstat(fd, &st) != 0) {
		throw_errno(env);
		return 0;
	}
	return (jlong)st.st_size;
}

static void raf_set_length(JNIEnv *env, jobject self, jlong length)
{
	off_t pos;
	int fd = open_fd(env, self);

	if (fd < 0)
		return;
	if (length < 0) {
		throw_io(env, "Negative length");
		return;
	}
	if ((pos = lseek(fd, 0, SEEK_CUR)) < 0 || ftruncate(fd, (off_t)length) != 0) {
		throw_errno(env);
		return;
	}
	if (pos > length && lseek(fd, (off_t)length, SEEK_SET) < 0)
		throw_errno(env);
}

static void read_only(JNIEnv *env)
{
	throw_io(env, "the virtual file system is read-only");
}

/* ---------------------------------------------------------------- file-system operations */

static jint boolean_attributes(JNIEnv *env, enum area area, jobject file)
{
	char path[PATH_MAX];
	struct stat st;
	const char *name;
	jint flags;

	if (!file_path(env, area, file, path, sizeof path) || stat(path, &st) != 0)
		return 0;
	flags = BA_EXISTS;
	if (S_ISREG(st.st_mode))
		flags |= BA_REGULAR;
	if (S_ISDIR(st.st_mode))
		flags |= BA_DIRECTORY;
	name = strrchr(path, '/');
	if (name != NULL && name[1] == '.')
		flags |= BA_HIDDEN;
	return flags;
}

static jboolean check_access(JNIEnv *env, enum area area, jobject file, jboolean write)
{
	char path[PATH_MAX];

	if (!file_path(env, area, file, path, sizeof path))
		return JNI_FALSE;
	if (write && area == VFS)
		return JNI_FALSE;
	return access(path, write ? W_OK : R_OK) == 0;
}

static jlong last_modified(JNIEnv *env, enum area area, jobject file)
{
	char path[PATH_MAX];
	struct stat st;

	if (!file_path(env, area, file, path, sizeof path) || stat(path, &st) != 0)
		return 0;
	return (jlong)st.st_mtim.tv_sec * 1000 + st.st_mtim.tv_nsec / 1000000;
}

static jlong file_length(JNIEnv *env, enum area area, jobject file)
{
	char path[PATH_MAX];
	struct stat st;

	if (!file_path(env, area, file, path, sizeof path) || stat(path, &st) != 0)
		return 0;
	return (jlong)st.st_size;
}

static jobjectArray list_dirs(JNIEnv *env, const char *first, const char *second)
{
	const char *dirs[2] = { first, second };
	char **names = NULL;
	int count = 0, cap = 0, found = 0, d, i;
	struct dirent *entry;
	jobjectArray result = NULL;
	jclass string;
	DIR *dir;

	for (d = 0; d < 2; d++) {
		if (dirs[d] == NULL || (dir = opendir(dirs[d])) == NULL)
			continue;
		found = 1;
		while ((entry = readdir(dir)) != NULL) {
			if (strcmp(entry->d_name, ".") == 0 || strcmp(entry->d_name, "..") == 0)
				continue;
			for (i = 0; i < count && strcmp(names[i], entry->d_name) != 0; i++)
				;
			if (i < count)
				continue;
			if (count == cap) {
				char **grown = realloc(names, (size_t)(cap = cap ? cap * 2 : 32) * sizeof *names);
				if (grown == NULL)
					break;
				names = grown;
			}
			if ((names[count] = strdup(entry->d_name)) != NULL)
				count++;
		}
		closedir(dir);
	}
	if (found && (string = (*env)->FindClass(env, "java/lang/String")) != NULL)
		result = (*env)->NewObjectArray(env, count, string, NULL);
	for (i = 0; i < count; i++) {
		if (result != NULL && !(*env)->ExceptionCheck(env)) {
			jstring s = (*env)->NewStringUTF(env, names[i]);
			(*env)->SetObjectArrayElement(env, result, i, s);
			(*env)->DeleteLocalRef(env, s);
		}
		free(names[i]);
	}
	free(names);
	return result;
}

static jobjectArray list_files(JNIEnv *env, enum area area, jobject file)
{
	char path[PATH_MAX], disc[PATH_MAX], over[PATH_MAX];

	if (area != VFS)
		return file_path(env, area, file, path, sizeof path) ? list_dirs(env, path, NULL) : NULL;
	/* the vfs lists the disc's directory merged with the overlay's */
	if (!file_string(env, file, path, sizeof path) || !map_path(env, VFS, path, disc, sizeof disc))
		return NULL;
	vfs_settle(env);
	return list_dirs(env, disc, overlay_path(env, disc, over, sizeof over) ? over : NULL);
}

static jboolean create_exclusively(JNIEnv *env, enum area area, jstring name)
{
	char path[PATH_MAX];
	int fd;

	if (name == NULL) {
		throw_new(env, "java/lang/NullPointerException", NULL);
		return JNI_FALSE;
	}
	if (!map_string(env, area, name, path, sizeof path)) {
		throw_io(env, "Permission denied");
		return JNI_FALSE;
	}
	if (area == VFS) {
		read_only(env);
		return JNI_FALSE;
	}
	fd = open(path, O_RDWR | O_CREAT | O_EXCL | O_CLOEXEC, 0666);
	if (fd < 0) {
		if (errno != EEXIST)
			throw_errno(env);
		return JNI_FALSE;
	}
	close(fd);
	return JNI_TRUE;
}

static jboolean delete_file(JNIEnv *env, enum area area, jobject file)
{
	char path[PATH_MAX];

	if (area == VFS || !file_path(env, area, file, path, sizeof path))
		return JNI_FALSE;
	if (unlink(path) != 0 && rmdir(path) != 0)
		return JNI_FALSE;
	drop_attr(path);
	return JNI_TRUE;
}

static jboolean delete_later(JNIEnv *env, enum area area, jobject file)
{
	static int registered;
	char path[PATH_MAX];
	jboolean ok = JNI_FALSE;

	if (area == VFS || !file_path(env, area, file, path, sizeof path))
		return JNI_FALSE;
	pthread_mutex_lock(&fs_lock);
	if (!registered)
		registered = atexit(delete_on_exit) == 0;
	if (registered && non_exit < MAX_ON_EXIT && (on_exit_paths[non_exit] = strdup(path)) != NULL) {
		non_exit++;
		ok = JNI_TRUE;
	}
	pthread_mutex_unlock(&fs_lock);
	return ok;
}

static jboolean create_directory(JNIEnv *env, enum area area, jobject file)
{
	char path[PATH_MAX];

	if (area == VFS || !file_path(env, area, file, path, sizeof path))
		return JNI_FALSE;
	return mkdir(path, 0777) == 0;
}

static jboolean rename_file(JNIEnv *env, enum area area, jobject from, jobject to)
{
	char src[PATH_MAX], dst[PATH_MAX];

	if (area == VFS || !file_path(env, area, from, src, sizeof src) || !file_path(env, area, to, dst, sizeof dst))
		return JNI_FALSE;
	if (rename(src, dst) != 0)
		return JNI_FALSE;
	move_attrs(src, dst);
	return JNI_TRUE;
}

static jboolean set_last_modified(JNIEnv *env, enum area area, jobject file, jlong time)
{
	char path[PATH_MAX];
	struct timespec times[2];

	if (area == VFS || time < 0 || !file_path(env, area, file, path, sizeof path))
		return JNI_FALSE;
	times[0].tv_sec = 0;
	times[0].tv_nsec = UTIME_OMIT;
	times[1].tv_sec = (time_t)(time / 1000);
	times[1].tv_nsec = (long)(time % 1000) * 1000000;
	return utimensat(AT_FDCWD, path, times, 0) == 0;
}

static jboolean set_read_only(JNIEnv *env, enum area area, jobject file)
{
	char path[PATH_MAX];
	struct stat st;

	if (area == VFS || !file_path(env, area, file, path, sizeof path) || stat(path, &st) != 0)
		return JNI_FALSE;
	return chmod(path, st.st_mode & ~(mode_t)0222) == 0;
}

/* Stores a file's attribute flags for its owner: 0 done, 1 I/O error, 2 refused. */
static jint set_attributes(JNIEnv *env, enum area area, jstring name, jint oid, jshort aid, jint flags)
{
	char path[PATH_MAX];
	int i, result = 0;

	if (!map_string(env, area, name, path, sizeof path) || area == VFS)
		return 2;
	pthread_mutex_lock(&fs_lock);
	i = find_attr(path);
	if (i >= 0 && (attrs[i].oid != oid || attrs[i].aid != (aid & 0xffff))) {
		result = 2;
	} else if (i < 0) {
		if (nattrs == MAX_ATTRS || (attrs[nattrs].path = strdup(path)) == NULL) {
			result = 1;
		} else {
			i = nattrs++;
			attrs[i].oid = oid;
			attrs[i].aid = aid & 0xffff;
		}
	}
	if (result == 0)
		attrs[i].flags = flags & 0x3f;
	pthread_mutex_unlock(&fs_lock);
	return result;
}

/* A file's attribute flags: those stored, application read/write for an existing nvs file
   without a record, read for everyone on the vfs, -1 when unknown. */
static jint get_attributes(JNIEnv *env, enum area area, jstring name)
{
	char path[PATH_MAX];
	struct stat st;
	int i, flags = -1;

	if (area == VFS) {
		char buf[PATH_MAX];
		if (!get_chars(env, name, buf, sizeof buf) || !map_vfs(env, buf, path, sizeof path))
			return -1;
		return stat(path, &st) == 0 ? ATTR_ALL_READ : -1;
	}
	if (!map_string(env, area, name, path, sizeof path))
		return -1;
	pthread_mutex_lock(&fs_lock);
	i = find_attr(path);
	if (i >= 0)
		flags = attrs[i].flags;
	pthread_mutex_unlock(&fs_lock);
	if (flags < 0 && stat(path, &st) == 0)
		flags = ATTR_APP_RW;
	return flags;
}

/* ---------------------------------------------------------------- nvs natives */

JNIEXPORT jboolean JNICALL Java_com_syrafen_java_io_nvs_FileInputStream_open(JNIEnv *env, jobject self, jobject f)
{
	return open_stream(env, self, NVS, f, O_RDONLY);
}

JNIEXPORT jint JNICALL Java_com_syrafen_java_io_nvs_FileInputStream_read__(JNIEnv *env, jobject self)
{
	return read_byte(env, self);
}

JNIEXPORT jint JNICALL Java_com_syrafen_java_io_nvs_FileInputStream_read___3BII(JNIEnv *env, jobject self, jbyteArray b, jint off, jint len)
{
	return read_bytes(env, self, b, off, len);
}

JNIEXPORT jlong JNICALL Java_com_syrafen_java_io_nvs_FileInputStream_skip(JNIEnv *env, jobject self, jlong n)
{
	return skip_bytes(env, self, n);
}

JNIEXPORT jint JNICALL Java_com_syrafen_java_io_nvs_FileInputStream_available(JNIEnv *env, jobject self)
{
	return available_bytes(env, self);
}

JNIEXPORT void JNICALL Java_com_syrafen_java_io_nvs_FileInputStream_close(JNIEnv *env, jobject self)
{
	close_stream(env, self);
}

JNIEXPORT void JNICALL Java_com_syrafen_java_io_nvs_FileInputStream_finalize(JNIEnv *env, jobject self)
{
	close_stream(env, self);
}

JNIEXPORT jboolean JNICALL Java_com_syrafen_java_io_nvs_FileOutputStream_open(JNIEnv *env, jobject self, jobject f, jboolean append)
{
	return open_stream(env, self, NVS, f, O_WRONLY | O_CREAT | (append ? O_APPEND : O_TRUNC));
}

JNIEXPORT void JNICALL Java_com_syrafen_java_io_nvs_FileOutputStream_close(JNIEnv *env, jobject self)
{
	close_stream(env, self);
}

JNIEXPORT void JNICALL Java_com_syrafen_java_io_nvs_FileOutputStream_flush(JNIEnv *env, jobject self)
{
	/* writes go straight to the file: nothing is buffered */
}

JNIEXPORT void JNICALL Java_com_syrafen_java_io_nvs_FileOutputStream_write___3BII(JNIEnv *env, jobject self, jbyteArray b, jint off, jint len)
{
	write_bytes(env, self, b, off, len);
}

JNIEXPORT void JNICALL Java_com_syrafen_java_io_nvs_FileOutputStream_write__I(JNIEnv *env, jobject self, jint b)
{
	write_byte(env, self, b);
}

JNIEXPORT void JNICALL Java_com_syrafen_java_io_nvs_FileOutputStream_finalize(JNIEnv *env, jobject self)
{
	close_stream(env, self);
}

JNIEXPORT jboolean JNICALL Java_com_syrafen_java_io_nvs_RandomAccessFile_open(JNIEnv *env, jobject self, jobject f, jstring mode)
{
	int flags = mode_flags(env, mode);

	return flags < 0 ? JNI_FALSE : open_stream(env, self, NVS, f, flags);
}

JNIEXPORT jint JNICALL Java_com_syrafen_java_io_nvs_RandomAccessFile_read__(JNIEnv *env, jobject self)
{
	return read_byte(env, self);
}

JNIEXPORT jint JNICALL Java_com_syrafen_java_io_nvs_RandomAccessFile_read___3BII(JNIEnv *env, jobject self, jbyteArray b, jint off, jint len)
{
	return read_bytes(env, self, b, off, len);
}

JNIEXPORT void JNICALL Java_com_syrafen_java_io_nvs_RandomAccessFile_write__I(JNIEnv *env, jobject self, jint b)
{
	write_byte(env, self, b);
}

JNIEXPORT void JNICALL Java_com_syrafen_java_io_nvs_RandomAccessFile_write___3BII(JNIEnv *env, jobject self, jbyteArray b, jint off, jint len)
{
	write_bytes(env, self, b, off, len);
}

JNIEXPORT jint JNICALL Java_com_syrafen_java_io_nvs_RandomAccessFile_skipBytes(JNIEnv *env, jobject self, jint n)
{
	return raf_skip(env, self, n);
}

JNIEXPORT jlong JNICALL Java_com_syrafen_java_io_nvs_RandomAccessFile_getFilePointer(JNIEnv *env, jobject self)
{
	return raf_pointer(env, self);
}

JNIEXPORT void JNICALL Java_com_syrafen_java_io_nvs_RandomAccessFile_seek(JNIEnv *env, jobject self, jlong pos)
{
	raf_seek(env, self, pos);
}

JNIEXPORT jlong JNICALL Java_com_syrafen_java_io_nvs_RandomAccessFile_length(JNIEnv *env, jobject self)
{
	return raf_length(env, self);
}

JNIEXPORT void JNICALL Java_com_syrafen_java_io_nvs_RandomAccessFile_setLength(JNIEnv *env, jobject self, jlong length)
{
	raf_set_length(env, self, length);
}

JNIEXPORT void JNICALL Java_com_syrafen_java_io_nvs_RandomAccessFile_close(JNIEnv *env, jobject self)
{
	close_stream(env, self);
}

JNIEXPORT void JNICALL Java_com_syrafen_java_io_nvs_RandomAccessFile_finalize(JNIEnv *env, jobject self)
{
	close_stream(env, self);
}

JNIEXPORT jint JNICALL Java_com_syrafen_java_io_nvs_FileSystem_getBooleanAttributes(JNIEnv *env, jobject self, jobject f)
{
	return boolean_attributes(env, NVS, f);
}

JNIEXPORT jboolean JNICALL Java_com_syrafen_java_io_nvs_FileSystem_checkAccess(JNIEnv *env, jobject self, jobject f, jboolean write)
{
	return check_access(env, NVS, f, write);
}

JNIEXPORT jlong JNICALL Java_com_syrafen_java_io_nvs_FileSystem_getLastModifiedTime(JNIEnv *env, jobject self, jobject f)
{
	return last_modified(env, NVS, f);
}

JNIEXPORT jlong JNICALL Java_com_syrafen_java_io_nvs_FileSystem_getLength(JNIEnv *env, jobject self, jobject f)
{
	return file_length(env, NVS, f);
}

JNIEXPORT jboolean JNICALL Java_com_syrafen_java_io_nvs_FileSystem_createFileExclusively(JNIEnv *env, jobject self, jstring path)
{
	return create_exclusively(env, NVS, path);
}

JNIEXPORT jboolean JNICALL Java_com_syrafen_java_io_nvs_FileSystem_delete(JNIEnv *env, jobject self, jobject f)
{
	return delete_file(env, NVS, f);
}

JNIEXPORT jboolean JNICALL Java_com_syrafen_java_io_nvs_FileSystem_deleteOnExit(JNIEnv *env, jobject self, jobject f)
{
	return delete_later(env, NVS, f);
}

JNIEXPORT jobjectArray JNICALL Java_com_syrafen_java_io_nvs_FileSystem_list(JNIEnv *env, jobject self, jobject f)
{
	return list_files(env, NVS, f);
}

JNIEXPORT jboolean JNICALL Java_com_syrafen_java_io_nvs_FileSystem_createDirectory(JNIEnv *env, jobject self, jobject f)
{
	return create_directory(env, NVS, f);
}

JNIEXPORT jboolean JNICALL Java_com_syrafen_java_io_nvs_FileSystem_rename(JNIEnv *env, jobject self, jobject from, jobject to)
{
	return rename_file(env, NVS, from, to);
}

JNIEXPORT jboolean JNICALL Java_com_syrafen_java_io_nvs_FileSystem_setLastModifiedTime(JNIEnv *env, jobject self, jobject f, jlong time)
{
	return set_last_modified(env, NVS, f, time);
}

JNIEXPORT jboolean JNICALL Java_com_syrafen_java_io_nvs_FileSystem_setReadOnly(JNIEnv *env, jobject self, jobject f)
{
	return set_read_only(env, NVS, f);
}

/* Called as setAttributes(path, OID, AID, flags). */
JNIEXPORT jint JNICALL Java_com_syrafen_java_io_nvs_FileSystem_setAttributes(JNIEnv *env, jclass cls, jstring path, jint oid, jshort aid, jint flags)
{
	return set_attributes(env, NVS, path, oid, aid, flags);
}

/* Called as getAttributes(path, OID, AID). */
JNIEXPORT jint JNICALL Java_com_syrafen_java_io_nvs_FileSystem_getAttributes(JNIEnv *env, jclass cls, jstring path, jint oid, jshort aid)
{
	return get_attributes(env, NVS, path);
}

/* ---------------------------------------------------------------- vfs natives */

JNIEXPORT jboolean JNICALL Java_com_syrafen_java_io_vfs_FileInputStream_open(JNIEnv *env, jobject self, jobject f)
{
	return open_stream(env, self, VFS, f, O_RDONLY);
}

JNIEXPORT jint JNICALL Java_com_syrafen_java_io_vfs_FileInputStream_read__(JNIEnv *env, jobject self)
{
	return read_byte(env, self);
}

JNIEXPORT jint JNICALL Java_com_syrafen_java_io_vfs_FileInputStream_read___3BII(JNIEnv *env, jobject self, jbyteArray b, jint off, jint len)
{
	return read_bytes(env, self, b, off, len);
}

JNIEXPORT jlong JNICALL Java_com_syrafen_java_io_vfs_FileInputStream_skip(JNIEnv *env, jobject self, jlong n)
{
	return skip_bytes(env, self, n);
}

JNIEXPORT jint JNICALL Java_com_syrafen_java_io_vfs_FileInputStream_available(JNIEnv *env, jobject self)
{
	return available_bytes(env, self);
}

JNIEXPORT void JNICALL Java_com_syrafen_java_io_vfs_FileInputStream_close(JNIEnv *env, jobject self)
{
	close_stream(env, self);
}

JNIEXPORT void JNICALL Java_com_syrafen_java_io_vfs_FileInputStream_finalize(JNIEnv *env, jobject self)
{
	close_stream(env, self);
}

JNIEXPORT jboolean JNICALL Java_com_syrafen_java_io_vfs_RandomAccessFile_open(JNIEnv *env, jobject self, jobject f, jstring mode)
{
	return mode_flags(env, mode) == O_RDONLY ? open_stream(env, self, VFS, f, O_RDONLY) : JNI_FALSE;
}

JNIEXPORT jint JNICALL Java_com_syrafen_java_io_vfs_RandomAccessFile_read__(JNIEnv *env, jobject self)
{
	return read_byte(env, self);
}

JNIEXPORT jint JNICALL Java_com_syrafen_java_io_vfs_RandomAccessFile_read___3BII(JNIEnv *env, jobject self, jbyteArray b, jint off, jint len)
{
	return read_bytes(env, self, b, off, len);
}

JNIEXPORT void JNICALL Java_com_syrafen_java_io_vfs_RandomAccessFile_write__I(JNIEnv *env, jobject self, jint b)
{
	read_only(env);
}

JNIEXPORT void JNICALL Java_com_syrafen_java_io_vfs_RandomAccessFile_write___3BII(JNIEnv *env, jobject self, jbyteArray b, jint off, jint len)
{
	read_only(env);
}

JNIEXPORT jint JNICALL Java_com_syrafen_java_io_vfs_RandomAccessFile_skipBytes(JNIEnv *env, jobject self, jint n)
{
	return raf_skip(env, self, n);
}

JNIEXPORT jlong JNICALL Java_com_syrafen_java_io_vfs_RandomAccessFile_getFilePointer(JNIEnv *env, jobject self)
{
	return raf_pointer(env, self);
}

JNIEXPORT void JNICALL Java_com_syrafen_java_io_vfs_RandomAccessFile_seek(JNIEnv *env, jobject self, jlong pos)
{
	raf_seek(env, self, pos);
}

JNIEXPORT jlong JNICALL Java_com_syrafen_java_io_vfs_RandomAccessFile_length(JNIEnv *env, jobject self)
{
	return raf_length(env, self);
}

JNIEXPORT void JNICALL Java_com_syrafen_java_io_vfs_RandomAccessFile_setLength(JNIEnv *env, jobject self, jlong length)
{
	read_only(env);
}

JNIEXPORT void JNICALL Java_com_syrafen_java_io_vfs_RandomAccessFile_close(JNIEnv *env, jobject self)
{
	close_stream(env, self);
}

JNIEXPORT void JNICALL Java_com_syrafen_java_io_vfs_RandomAccessFile_finalize(JNIEnv *env, jobject self)
{
	close_stream(env, self);
}

JNIEXPORT jstring JNICALL Java_com_syrafen_java_io_vfs_FileSystem_getNativeVFSRoot(JNIEnv *env, jclass cls)
{
	char root[PATH_MAX];

	if (!area_root(env, VFS, root, sizeof root))
		root[0] = '\0';
	return (*env)->NewStringUTF(env, root);
}

JNIEXPORT jint JNICALL Java_com_syrafen_java_io_vfs_FileSystem_getBooleanAttributes(JNIEnv *env, jobject self, jobject f)
{
	return boolean_attributes(env, VFS, f);
}

JNIEXPORT jboolean JNICALL Java_com_syrafen_java_io_vfs_FileSystem_checkAccess(JNIEnv *env, jobject self, jobject f, jboolean write)
{
	return check_access(env, VFS, f, write);
}

JNIEXPORT jlong JNICALL Java_com_syrafen_java_io_vfs_FileSystem_getLastModifiedTime(JNIEnv *env, jobject self, jobject f)
{
	return last_modified(env, VFS, f);
}

JNIEXPORT jlong JNICALL Java_com_syrafen_java_io_vfs_FileSystem_getLength(JNIEnv *env, jobject self, jobject f)
{
	return file_length(env, VFS, f);
}

JNIEXPORT jboolean JNICALL Java_com_syrafen_java_io_vfs_FileSystem_createFileExclusively(JNIEnv *env, jobject self, jstring path)
{
	return create_exclusively(env, VFS, path);
}

JNIEXPORT jboolean JNICALL Java_com_syrafen_java_io_vfs_FileSystem_delete(JNIEnv *env, jobject self, jobject f)
{
	return delete_file(env, VFS, f);
}

JNIEXPORT jboolean JNICALL Java_com_syrafen_java_io_vfs_FileSystem_deleteOnExit(JNIEnv *env, jobject self, jobject f)
{
	return delete_later(env, VFS, f);
}

JNIEXPORT jobjectArray JNICALL Java_com_syrafen_java_io_vfs_FileSystem_list(JNIEnv *env, jobject self, jobject f)
{
	return list_files(env, VFS, f);
}

JNIEXPORT jboolean JNICALL Java_com_syrafen_java_io_vfs_FileSystem_createDirectory(JNIEnv *env, jobject self, jobject f)
{
	return create_directory(env, VFS, f);
}

JNIEXPORT jboolean JNICALL Java_com_syrafen_java_io_vfs_FileSystem_rename(JNIEnv *env, jobject self, jobject from, jobject to)
{
	return rename_file(env, VFS, from, to);
}

JNIEXPORT jboolean JNICALL Java_com_syrafen_java_io_vfs_FileSystem_setLastModifiedTime(JNIEnv *env, jobject self, jobject f, jlong time)
{
	return set_last_modified(env, VFS, f, time);
}

JNIEXPORT jboolean JNICALL Java_com_syrafen_java_io_vfs_FileSystem_setReadOnly(JNIEnv *env, jobject self, jobject f)
{
	return set_read_only(env, VFS, f);
}

JNIEXPORT jint JNICALL Java_com_syrafen_java_io_vfs_FileSystem_setAttributes(JNIEnv *env, jclass cls, jstring path, jint oid, jshort aid, jint flags)
{
	return set_attributes(env, VFS, path, oid, aid, flags);
}

JNIEXPORT jint JNICALL Java_com_syrafen_java_io_vfs_FileSystem_getAttributes(JNIEnv *env, jclass cls, jstring path, jint oid, jshort aid)
{
	return get_attributes(env, VFS, path);
}

/* ---------------------------------------------------------------- storage areas */

/* statvfs of the file system holding a directory (of its nearest existing ancestor). */
static int area_statvfs(JNIEnv *env, enum area area, struct statvfs *sv)
{
	char dir[PATH_MAX];
	char *slash;

	if (!area_root(env, area, dir, sizeof dir))
		return 0;
	while (statvfs(dir, sv) != 0) {
		slash = strrchr(dir, '/');
		if (slash == NULL || slash == dir) {
			if (strcmp(dir, "/") == 0)
				return 0;
			strcpy(dir, "/");
		} else {
			*slash = '\0';
		}
	}
	return 1;
}

static jlong total_bytes(JNIEnv *env, enum area area)
{
	struct statvfs sv;

	return area_statvfs(env, area, &sv) ? (jlong)sv.f_blocks * (jlong)sv.f_frsize : 0;
}

static jlong free_bytes(JNIEnv *env, enum area area)
{
	struct statvfs sv;

	return area_statvfs(env, area, &sv) ? (jlong)sv.f_bavail * (jlong)sv.f_frsize : 0;
}

JNIEXPORT jlong JNICALL Java_com_syrafen_bluray_storage_DataAreaInfoADAImpl_getTotalBytes(JNIEnv *env, jobject self)
{
	return total_bytes(env, NVS);
}

JNIEXPORT jlong JNICALL Java_com_syrafen_bluray_storage_DataAreaInfoADAImpl_getFreeBytes(JNIEnv *env, jobject self)
{
	return free_bytes(env, NVS);
}

JNIEXPORT jlong JNICALL Java_com_syrafen_bluray_storage_DataAreaInfoBUDAImpl_getTotalBytes(JNIEnv *env, jobject self)
{
	return total_bytes(env, BUDA);
}

JNIEXPORT jlong JNICALL Java_com_syrafen_bluray_storage_DataAreaInfoBUDAImpl_getFreeBytes(JNIEnv *env, jobject self)
{
	return free_bytes(env, BUDA);
}

/* ---------------------------------------------------------------- VFS manager */

JNIEXPORT jint JNICALL Java_org_bluray_vfs_VFSManager_getState(JNIEnv *env, jobject self)
{
	jint state;

	vfs_settle(env);
	pthread_mutex_lock(&fs_lock);
	state = vfs.state;
	pthread_mutex_unlock(&fs_lock);
	return state;
}

/* Prepares laying the binding unit directory rootPath/subPath (or the directory of the manifest
   file it names) over the disc. With forceUpdate the update is applied at once; otherwise it is
   PREPARED and applied at the next title change. */
JNIEXPORT void JNICALL Java_org_bluray_vfs_VFSManager_requestUpdating(JNIEnv *env, jobject self, jstring rootPath, jstring subPath, jboolean forceUpdate)
{
	char root[PATH_MAX], sub[PATH_MAX], dir[PATH_MAX], buda[PATH_MAX];
	struct stat st;
	char *slash;
	int title = forceUpdate ? -1 : current_title(env);

	if (!get_chars(env, rootPath, root, sizeof root) || !map_path(env, BUDA, root, dir, sizeof dir)
			|| !area_root(env, BUDA, buda, sizeof buda)) {
		throw_new(env, "org/bluray/vfs/PreparingFailedException", "the root path is not in the binding unit data area");
		return;
	}
	if (subPath != NULL && get_chars(env, subPath, sub, sizeof sub) && sub[0] != '\0') {
		if (strlen(dir) + 1 + strlen(sub) >= sizeof dir) {
			throw_new(env, "org/bluray/vfs/PreparingFailedException", "path too long");
			return;
		}
		strcat(dir, "/");
		strcat(dir, sub);
	}
	if (!normalize(dir) || !is_under(dir, buda) || stat(dir, &st) != 0) {
		throw_new(env, "org/bluray/vfs/PreparingFailedException", "no such binding unit content");
		return;
	}
	if (!S_ISDIR(st.st_mode) && (slash = strrchr(dir, '/')) != NULL)
		*(slash == dir ? slash + 1 : slash) = '\0';
	pthread_mutex_lock(&fs_lock);
	vfs.state = VFS_PREPARING;
	if (forceUpdate) {
		vfs.state = VFS_UPDATING;
		memcpy(vfs.overlay, dir, sizeof vfs.overlay);
		vfs.prepared[0] = '\0';
		vfs.state = VFS_STABLE;
	} else {
		memcpy(vfs.prepared, dir, sizeof vfs.prepared);
		vfs.prepared_title = title;
		vfs.state = VFS_PREPARED;
	}
	pthread_mutex_unlock(&fs_lock);
}

/* Clip ids are five decimal digits, as the clip files are named. */
static int clip_id(JNIEnv *env, jstring id, char *buf)
{
	int i;

	if (!get_chars(env, id, buf, 8) || strlen(buf) != 5)
		return 0;
	for (i = 0; i < 5; i++)
		if (buf[i] < '0' || buf[i] > '9')
			return 0;
	return 1;
}

static int find_clip(const char *id)
{
	int i;

	for (i = 0; i < vfs.ndisabled; i++)
		if (strcmp(vfs.disabled[i], id) == 0)
			return i;
	return -1;
}

JNIEXPORT jboolean JNICALL Java_org_bluray_vfs_VFSManager_enableClip(JNIEnv *env, jobject self, jstring clipId)
{
	char id[8];
	int i;

	if (!clip_id(env, clipId, id))
		return JNI_FALSE;
	pthread_mutex_lock(&fs_lock);
	i = find_clip(id);
	if (i >= 0)
		memcpy(vfs.disabled[i], vfs.disabled[--vfs.ndisabled], sizeof vfs.disabled[i]);
	pthread_mutex_unlock(&fs_lock);
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_org_bluray_vfs_VFSManager_disableClip(JNIEnv *env, jobject self, jstring clipId)
{
	char id[8];
	jboolean ok = JNI_TRUE;

	if (!clip_id(env, clipId, id))
		return JNI_FALSE;
	pthread_mutex_lock(&fs_lock);
	if (find_clip(id) < 0) {
		if (vfs.ndisabled == MAX_CLIPS)
			ok = JNI_FALSE;
		else
			memcpy(vfs.disabled[vfs.ndisabled++], id, sizeof id);
	}
	pthread_mutex_unlock(&fs_lock);
	return ok;
}

JNIEXPORT jboolean JNICALL Java_org_bluray_vfs_VFSManager_isEnabledClip(JNIEnv *env, jobject self, jstring clipId)
{
	char id[8];
	int disabled;

	if (!clip_id(env, clipId, id))
		return JNI_FALSE;
	pthread_mutex_lock(&fs_lock);
	disabled = find_clip(id) >= 0;
	pthread_mutex_unlock(&fs_lock);
	return !disabled;
}

JNIEXPORT jobjectArray JNICALL Java_org_bluray_vfs_VFSManager_getDisabledClipIDs(JNIEnv *env, jobject self)
{
	char ids[MAX_CLIPS][8];
	jclass string = (*env)->FindClass(env, "java/lang/String");
	jobjectArray result;
	int i, n;

	if (string == NULL)
		return NULL;
	pthread_mutex_lock(&fs_lock);
	n = vfs.ndisabled;
	memcpy(ids, vfs.disabled, sizeof ids);
	pthread_mutex_unlock(&fs_lock);
	result = (*env)->NewObjectArray(env, n, string, NULL);
	for (i = 0; result != NULL && i < n; i++) {
		jstring s = (*env)->NewStringUTF(env, ids[i]);
		(*env)->SetObjectArrayElement(env, result, i, s);
		(*env)->DeleteLocalRef(env, s);
	}
	return result;
}

/* ---------------------------------------------------------------- service domain */

JNIEXPORT jboolean JNICALL Java_org_dvb_dsmcc_ServiceDomain_isCurrentRunningTitle(JNIEnv *env, jobject self, jint titleNumber)
{
	return current_title(env) == titleNumber;
}

/* The title's JARs are those on the disc (BDMV/JAR/nnnnn.jar, or the nnnnn directory). */
JNIEXPORT jboolean JNICALL Java_org_dvb_dsmcc_ServiceDomain_doesJARFileExistInAppCacheInfo(JNIEnv *env, jobject self, jstring jarFileName)
{
	char name[16], rel[64], path[PATH_MAX];
	struct stat st;

	if (!get_chars(env, jarFileName, name, sizeof name) || name[0] == '\0' || strchr(name, '/') != NULL)
		return JNI_FALSE;
	snprintf(rel, sizeof rel, "BDMV/JAR/%s.jar", name);
	if (map_vfs(env, rel, path, sizeof path) && stat(path, &st) == 0 && S_ISREG(st.st_mode))
		return JNI_TRUE;
	snprintf(rel, sizeof rel, "BDMV/JAR/%s", name);
	return map_vfs(env, rel, path, sizeof path) && stat(path, &st) == 0 && S_ISDIR(st.st_mode);
}
