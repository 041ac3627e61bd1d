/*
 * uniqlo-core-jp-v40: the barcode history of BarcodeModel.
 *
 * The history is kept in the file at the database path the model passes: newest entry first,
 * at most the count given on each update, one entry per item page URL. After every operation the
 * whole history goes back to the model as a GetItemInfo[] in an android.os.Message sent to the
 * model's handler, built through the passed Message class and JniHelper (never FindClass).
 *
 * File format: "BCH1", uint32 entry count, then per entry: int64 datetime (epoch seconds) and
 * the strings name, info URL, image URL, each as uint32 length + modified UTF-8 bytes.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

#define MAGIC "BCH1"

typedef struct {
    int64_t datetime;
    char *name;
    char *info_url;
    char *img_url;
} entry_t;

typedef struct {
    entry_t *items;
    int count;
} history_t;

static void free_entry(entry_t *e)
{
    free(e->name);
    free(e->info_url);
    free(e->img_url);
}

static void free_history(history_t *h)
{
    int i;
    for (i = 0; i < h->count; i++) {
        free_entry(&h->items[i]);
    }
    free(h->items);
    h->items = NULL;
    h->count = 0;
}

static char *dup_string(const char *s)
{
    char *d = strdup(s != NULL ? s : "");
    return d;
}

/* Copies a Java string; null gives "". Returns NULL only when out of memory. */
static char *copy_jstring(JNIEnv *env, jstring s)
{
    const char *chars;
    char *copy;
    if (s == NULL) {
        return dup_string("");
    }
    chars = (*env)->GetStringUTFChars(env, s, NULL);
    if (chars == NULL) {
        return NULL;
    }
    copy = dup_string(chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return copy;
}

static int read_string(FILE *f, char **out)
{
    uint32_t len;
    char *s;
    if (fread(&len, sizeof(len), 1, f) != 1) {
        return -1;
    }
    s = malloc((size_t)len + 1);
    if (s == NULL) {
        return -1;
    }
    if (len > 0 && fread(s, 1, len, f) != len) {
        free(s);
        return -1;
    }
    s[len] = '\0';
    *out = s;
    return 0;
}

static int write_string(FILE *f, const char *s)
{
    uint32_t len = (uint32_t)strlen(s);
    if (fwrite(&len, sizeof(len), 1, f) != 1) {
        return -1;
    }
    if (len > 0 && fwrite(s, 1, len, f) != len) {
        return -1;
    }
    return 0;
}

/* Reads the history file; a missing or unreadable file is an empty history. */
static void load_history(const char *path, history_t *h)
{
    FILE *f;
    char magic[4];
    uint32_t n, i;

    h->items = NULL;
    h->count = 0;
    f = fopen(path, "rb");
    if (f == NULL) {
        return;
    }
    if (fread(magic, 1, 4, f) != 4 || memcmp(magic, MAGIC, 4) != 0
            || fread(&n, sizeof(n), 1, f) != 1) {
        fclose(f);
        return;
    }
    h->items = calloc(n > 0 ? n : 1, sizeof(entry_t));
    if (h->items == NULL) {
        fclose(f);
        return;
    }
    for (i = 0; i < n; i++) {
        entry_t *e = &h->items[i];
        if (fread(&e->datetime, sizeof(e->datetime), 1, f) != 1
                || read_string(f, &e->name) != 0
                || read_string(f, &e->info_url) != 0
                || read_string(f, &e->img_url) != 0) {
            free_entry(e);
            memset(e, 0, sizeof(*e));
            break;
        }
        h->count++;
    }
    fclose(f);
}

/* Creates every missing directory above path. */
static void make_parent_dirs(const char *path)
{
    char *dir = dup_string(path);
    char *p;
    if (dir == NULL) {
        return;
    }
    for (p = dir + 1; *p != '\0'; p++) {
        if (*p == '/') {
            *p = '\0';
            mkdir(dir, 0700);
            *p = '/';
        }
    }
    free(dir);
}

/* Writes the history to path.tmp and renames it over path. */
static int save_history(const char *path, const history_t *h)
{
    size_t len = strlen(path);
    char *tmp = malloc(len + 5);
    FILE *f;
    uint32_t n = (uint32_t)h->count;
    int i, ok = 1;

    if (tmp == NULL) {
        return -1;
    }
    memcpy(tmp, path, len);
    memcpy(tmp + len, ".tmp", 5);
    make_parent_dirs(path);
    f = fopen(tmp, "wb");
    if (f == NULL) {
        free(tmp);
        return -1;
    }
    ok = fwrite(MAGIC, 1, 4, f) == 4 && fwrite(&n, sizeof(n), 1, f) == 1;
    for (i = 0; ok && i < h->count; i++) {
        const entry_t *e = &h->items[i];
        ok = fwrite(&e->datetime, sizeof(e->datetime), 1, f) == 1
                && write_string(f, e->name) == 0
                && write_string(f, e->info_url) == 0
                && write_string(f, e->img_url) == 0;
    }
    if (fclose(f) != 0) {
        ok = 0;
    }
    if (ok && rename(tmp, path) != 0) {
        ok = 0;
    }
    if (!ok) {
        remove(tmp);
    }
    free(tmp);
    return ok ? 0 : -1;
}

/*
 * Puts the new entry first, drops an older entry with the same info URL and keeps at most count
 * entries. Takes ownership of the entry's strings.
 */
static int add_entry(history_t *h, entry_t *e, int count)
{
    entry_t *items = malloc(sizeof(entry_t) * (size_t)(h->count + 1));
    int i, n = 0;

    if (items == NULL) {
        free_entry(e);
        return -1;
    }
    items[n++] = *e;
    for (i = 0; i < h->count; i++) {
        if (strcmp(h->items[i].info_url, e->info_url) == 0 || n >= count) {
            free_entry(&h->items[i]);
        } else {
            items[n++] = h->items[i];
        }
    }
    if (count <= 0) {
        free_entry(&items[0]);
        n = 0;
    }
    free(h->items);
    h->items = items;
    h->count = n;
    return 0;
}

static jstring new_string(JNIEnv *env, const char *s)
{
    return (*env)->NewStringUTF(env, s);
}

/*
 * Sends the whole history to handler as Message.obtain(handler, what, GetItemInfo[]), built
 * through paramHelper's newItemInfoArray / newItemInfo.
 */
static void send_history(JNIEnv *env, const history_t *h, jclass messageClass, jint what,
                         jobject paramHelper, jobject handler)
{
    jclass helperClass;
    jmethodID newArray, newItem, obtain, sendToTarget;
    jobjectArray array;
    jobject message;
    int i;

    if (handler == NULL || paramHelper == NULL || messageClass == NULL) {
        return;
    }
    helperClass = (*env)->GetObjectClass(env, paramHelper);
    newArray = (*env)->GetMethodID(env, helperClass, "newItemInfoArray",
                                   "(I)[Lcom/dorritor/global/models/gen/GetItemInfo;");
    if ((*env)->ExceptionCheck(env)) {
        return;
    }
    newItem = (*env)->GetMethodID(env, helperClass, "newItemInfo",
                                  "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;J)"
                                  "Lcom/dorritor/global/models/gen/GetItemInfo;");
    if ((*env)->ExceptionCheck(env)) {
        return;
    }
    obtain = (*env)->GetStaticMethodID(env, messageClass, "obtain",
                                       "(Landroid/os/Handler;ILjava/lang/Object;)Landroid/os/Message;");
    if ((*env)->ExceptionCheck(env)) {
        return;
    }
    sendToTarget = (*env)->GetMethodID(env, messageClass, "sendToTarget", "()V");
    if ((*env)->ExceptionCheck(env)) {
        return;
    }

    array = (jobjectArray)(*env)->CallObjectMethod(env, paramHelper, newArray, (jint)h->count);
    if ((*env)->ExceptionCheck(env) || array == NULL) {
        return;
    }
    for (i = 0; i < h->count; i++) {
        const entry_t *e = &h->items[i];
        jstring name = new_string(env, e->name);
        jstring infoUrl = new_string(env, e->info_url);
        jstring imgUrl = new_string(env, e->img_url);
        jobject item;
        if ((*env)->ExceptionCheck(env)) {
            return;
        }
        item = (*env)->CallObjectMethod(env, paramHelper, newItem, name, infoUrl, imgUrl,
                                        (jlong)e->datetime);
        if ((*env)->ExceptionCheck(env)) {
            return;
        }
        (*env)->SetObjectArrayElement(env, array, i, item);
        if ((*env)->ExceptionCheck(env)) {
            return;
        }
        (*env)->DeleteLocalRef(env, item);
        (*env)->DeleteLocalRef(env, name);
        (*env)->DeleteLocalRef(env, infoUrl);
        (*env)->DeleteLocalRef(env, imgUrl);
    }

    message = (*env)->CallStaticObjectMethod(env, messageClass, obtain, handler, what, array);
    if ((*env)->ExceptionCheck(env) || message == NULL) {
        return;
    }
    (*env)->CallVoidMethod(env, message, sendToTarget);
}

JNIEXPORT void JNICALL
Java_com_dorritor_global_modules_barcode_BarcodeModel_nativeAsyncUpdateCache(
        JNIEnv *env, jobject thiz, jstring databasePath, jstring itemName, jstring itemInfoUrl,
        jstring itemImgUrl, jlong datetime, jint count, jclass handlerMessageClass, jint what,
        jobject paramHelper, jobject handlerForReturn)
{
    history_t history;
    entry_t entry;
    char *path;

    (void)thiz;
    if (databasePath == NULL) {
        return;
    }
    path = copy_jstring(env, databasePath);
    if (path == NULL) {
        return;
    }
    entry.datetime = (int64_t)datetime;
    entry.name = copy_jstring(env, itemName);
    entry.info_url = copy_jstring(env, itemInfoUrl);
    entry.img_url = copy_jstring(env, itemImgUrl);
    if (entry.name == NULL || entry.info_url == NULL || entry.img_url == NULL) {
        free_entry(&entry);
        free(path);
        return;
    }

    load_history(path, &history);
    if (add_entry(&history, &entry, (int)count) == 0) {
        save_history(path, &history);
    }
    send_history(env, &history, handlerMessageClass, what, paramHelper, handlerForReturn);

    free_history(&history);
    free(path);
}

JNIEXPORT void JNICALL
Java_com_dorritor_global_modules_barcode_BarcodeModel_nativeAsyncLoadCache(
        JNIEnv *env, jobject thiz, jstring databasePath, jclass handlerMessageClass, jint what,
        jobject paramHelper, jobject handlerForReturn)
{
    history_t history;
    char *path;

    (void)thiz;
    if (databasePath == NULL) {
        return;
    }
    path = copy_jstring(env, databasePath);
    if (path == NULL) {
        return;
    }
    load_history(path, &history);
    send_history(env, &history, handlerMessageClass, what, paramHelper, handlerForReturn);

    free_history(&history);
    free(path);
}
