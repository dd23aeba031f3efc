/*
 * Stand-in for the native Blu-ray player: declarations shared by the JNI stand-in's files.
 */
#ifndef BDJHOST_H
#define BDJHOST_H

#include <jni.h>

/* The Java VM the platform runs in; set when libbdjhost is loaded. */
extern JavaVM *bdj_vm;

/* The JNI environment of the calling thread, attaching it as a daemon thread when it is a player thread. */
JNIEnv *bdj_env(void);

/* Throws a new exception of the named class (one with a String constructor) with the message. */
void throw_new(JNIEnv *env, const char *name, const char *message);

/* Writes a Java string to standard output. */
void bdj_print(JNIEnv *env, jstring s);

/* The player's roots, read from the system properties of the same names when the library is loaded
   (the launcher sets them first): bluray.vfs.root (the disc), dvb.persistent.root, bluray.bindingunit.root. */
extern char bdj_vfs_root[1024], bdj_persistent_root[1024], bdj_bindingunit_root[1024];

/* True while the player ends an xlet: file access is refused meanwhile. */
extern volatile int bdj_shutting_down;

#endif
