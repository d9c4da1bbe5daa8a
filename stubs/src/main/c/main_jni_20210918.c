/*
 * Stands in for the native diagnosis protocol library (libmain_jni_20210918.so) behind
 * sdk/protocol/ProtocolJNI, which on the phone talks to the car through the VCI adapter. Here the
 * car is a simulated vehicle: a text file the tester writes, named by the Java system property
 * mds.vehicle and read when the app first registers the library; as a car would, it keeps what was
 * done to it (cleared DTCs) for the life of the process, each later registration with the same
 * file going on with it (a file of another name is read afresh). callInterface answers from it in the
 * frames ConfigStore.parseFrame reads (cmd, sub cmd, status, u16 length, then pairs of u16-length
 * blocks) and refuses (-1, no data) what the file does not hold. The file:
 *
 *   vin = <VIN>
 *   [ecu <name>]                    the name is the first value of VCICfg's active_params
 *   vin = <VIN>                                 (optional: the VIN this system holds, when not the vehicle's)
 *   menu = <main menu ids, comma separated>     (optional: the functions the ECU offers)
 *   key = <vw_key> / flags = <status>           what a gateway scan reports for it
 *   dtc = <code>:<status>, ...                  codes as hex digits, status text or string id
 *   freeze.<code> = <data stream id>:<value>, ...
 *   ds.<id> = <value>, <value>, ...             live values, one more each read
 *   info.<n> = <value>                          ECU information
 *   mv.<group> = <id>:<value>, ...              measured values
 *   monitor = <id>:<text>, <test>:<text>, <unit>, <current>, <min>, <max>, <result>   (one a line)
 *   reset = <period>, ...                       the service periods a reset accepts
 *   act.<step label> = <text>:<control ids>     what an actuation answers
 *
 * Functions: activate, scan_gateway, read_vin, read_system_vins, read_dtc, clear_dtc, read_freeze_dtc,
 * read_freeze_ds, read_ds, read_ecu_info, read_measured, read_monitor, service_reset, actuate,
 * quit (returns its "code" param, 15 by default). Nothing opens a device.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAX_ENTRIES 512
#define MAX_TEXT 1024

typedef struct {
    char section[64];
    char key[64];
    char value[MAX_TEXT];
    int cursor;
} Entry;

static Entry entries[MAX_ENTRIES];
static int entryCount;
static char ecu[64];
static char loaded[1024];

typedef struct {
    unsigned char data[16384];
    int size;
} Frame;

static char *trim(char *s) {
    while (*s == ' ' || *s == '\t') s++;
    char *end = s + strlen(s);
    while (end > s && (end[-1] == ' ' || end[-1] == '\t' || end[-1] == '\r' || end[-1] == '\n')) *--end = 0;
    return s;
}

static void loadVehicle(const char *path) {
    char line[MAX_TEXT + 128], section[64] = "";
    entryCount = 0;
    FILE *f = fopen(path, "r");
    if (f == NULL) return;
    while (fgets(line, sizeof line, f) != NULL && entryCount < MAX_ENTRIES) {
        char *s = trim(line);
        if (*s == '#' || *s == 0) continue;
        if (*s == '[') {
            char *end = strchr(s, ']');
            if (end != NULL) *end = 0;
            snprintf(section, sizeof section, "%s", trim(s + 1));
            continue;
        }
        char *eq = strchr(s, '=');
        if (eq == NULL) continue;
        *eq = 0;
        Entry *e = &entries[entryCount++];
        snprintf(e->section, sizeof e->section, "%s", section);
        snprintf(e->key, sizeof e->key, "%s", trim(s));
        snprintf(e->value, sizeof e->value, "%s", trim(eq + 1));
        e->cursor = 0;
    }
    fclose(f);
}

static int isEcuSection(const Entry *e, const char *name) {
    return strncmp(e->section, "ecu ", 4) == 0 && strcmp(trim((char *) e->section + 4), name) == 0;
}

/* The entry of the current ECU (or of the file's top when ecuName is ""), NULL when not held. */
static Entry *find(const char *ecuName, const char *key) {
    for (int i = 0; i < entryCount; i++) {
        Entry *e = &entries[i];
        if (strcmp(e->key, key) != 0) continue;
        if (*ecuName ? isEcuSection(e, ecuName) : e->section[0] == 0) return e;
    }
    return NULL;
}

static int ecuHeld(void) {
    for (int i = 0; i < entryCount; i++) {
        if (isEcuSection(&entries[i], ecu)) return 1;
    }
    return 0;
}

/* The n-th comma separated item of a value, trimmed; 0 when there is none. */
static int item(const char *value, int n, char *out, int size) {
    const char *s = value;
    for (int i = 0; i < n; i++) {
        s = strchr(s, ',');
        if (s == NULL) return 0;
        s++;
    }
    const char *end = strchr(s, ',');
    int len = end ? (int) (end - s) : (int) strlen(s);
    if (len >= size) len = size - 1;
    memcpy(out, s, len);
    out[len] = 0;
    char *t = trim(out);
    memmove(out, t, strlen(t) + 1);
    return *out != 0 || end != NULL;
}

static void begin(Frame *f, char cmd) {
    f->data[0] = (unsigned char) cmd;
    f->data[1] = 0;
    f->data[2] = 0;
    f->size = 5;
}

static void block(Frame *f, const char *text, int len) {
    if (f->size + 2 + len > (int) sizeof f->data) return;
    f->data[f->size++] = (unsigned char) (len >> 8);
    f->data[f->size++] = (unsigned char) len;
    memcpy(f->data + f->size, text, len);
    f->size += len;
}

static void pair(Frame *f, const char *first, const char *second) {
    block(f, first, (int) strlen(first));
    block(f, second, (int) strlen(second));
}

/* "a:b" as a pair: the text before the first colon and the rest. */
static void splitPair(Frame *f, const char *text) {
    const char *colon = strchr(text, ':');
    if (colon == NULL) {
        pair(f, text, "");
        return;
    }
    block(f, text, (int) (colon - text));
    block(f, colon + 1, (int) strlen(colon + 1));
}

static void pairs(Frame *f, const char *value) {
    char it[MAX_TEXT];
    for (int i = 0; item(value, i, it, sizeof it); i++) {
        if (*it) splitPair(f, it);
    }
}

/* The request: 'Q' pairs; list items (the screens' data) and params by label. */
typedef struct {
    char list[32][256];
    int listCount;
    char code[32];
    char label[64];
} Request;

static void readRequest(const unsigned char *q, int size, Request *r) {
    memset(r, 0, sizeof *r);
    int off = 5;
    while (off + 2 <= size) {
        int l1 = (q[off] << 8) | q[off + 1];
        if (off + 2 + l1 + 2 > size) break;
        const unsigned char *first = q + off + 2;
        off += 2 + l1;
        int l2 = (q[off] << 8) | q[off + 1];
        if (off + 2 + l2 > size) break;
        const unsigned char *second = q + off + 2;
        off += 2 + l2;
        if (l1 >= 5 && memcmp(first, "list:", 5) == 0 && r->listCount < 32 && l2 < 256) {
            memcpy(r->list[r->listCount], second, l2);
            r->listCount++;
        } else if (l1 >= 5 && first[0] == 'p' && memcmp(first + l1 - 5, ":code", 5) == 0 && l2 < 32) {
            memcpy(r->code, second, l2);
        } else if (l1 == 5 && memcmp(first, "label", 5) == 0 && l2 < 64) {
            memcpy(r->label, second, l2);
        }
    }
}

static int answer(const char *fn, const Request *r, Frame *f) {
    char it[MAX_TEXT], key[96];
    Entry *e;
    if (strcmp(fn, "quit") == 0) {
        return *r->code ? atoi(r->code) : 15;
    }
    if (strcmp(fn, "scan_gateway") == 0) {
        begin(f, 'M');
        for (int i = 0; i < entryCount; i++) {
            if (strncmp(entries[i].section, "ecu ", 4) != 0 || strcmp(entries[i].key, "key") != 0) continue;
            Entry *flags = find(trim(entries[i].section + 4), "flags");
            pair(f, entries[i].value, flags ? flags->value : "1");
        }
        return 0;
    }
    if (strcmp(fn, "read_vin") == 0) {
        if ((e = find("", "vin")) == NULL) return -1;
        begin(f, 'F');
        pair(f, "VIN", e->value);
        return 0;
    }
    if (!ecuHeld()) return -1;
    begin(f, 'F');
    if (strcmp(fn, "activate") == 0) {
        begin(f, 'M');
        if ((e = find(ecu, "menu")) != NULL) pair(f, "MAIN_MENU", e->value);
        if ((e = find("", "vin")) != NULL) pair(f, "VIN", e->value);
        return 0;
    }
    if (strcmp(fn, "read_dtc") == 0 || strcmp(fn, "read_freeze_dtc") == 0) {
        int all = strcmp(fn, "read_dtc") == 0;
        if ((e = find(ecu, "dtc")) == NULL) return 0;
        for (int i = 0; item(e->value, i, it, sizeof it); i++) {
            char *colon = strchr(it, ':');
            if (colon) *colon = 0;
            snprintf(key, sizeof key, "freeze.%s", it);
            if (*it && (all || find(ecu, key) != NULL)) pair(f, it, colon ? colon + 1 : "");
        }
        return 0;
    }
    if (strcmp(fn, "clear_dtc") == 0) {
        for (int i = 0; i < entryCount; i++) {
            if (isEcuSection(&entries[i], ecu) && (strcmp(entries[i].key, "dtc") == 0 || strncmp(entries[i].key, "freeze.", 7) == 0))
                entries[i].key[0] = 0;
        }
        return 0;
    }
    if (strcmp(fn, "read_freeze_ds") == 0) {
        /* The screen sends the row of the chosen code among the codes with a freeze frame. */
        if (r->listCount == 0 || (e = find(ecu, "dtc")) == NULL) return -1;
        int wanted = atoi(r->list[0]), row = 0;
        for (int i = 0; item(e->value, i, it, sizeof it); i++) {
            char *colon = strchr(it, ':');
            if (colon) *colon = 0;
            snprintf(key, sizeof key, "freeze.%s", it);
            Entry *frame = find(ecu, key);
            if (frame != NULL && row++ == wanted) {
                pairs(f, frame->value);
                return 0;
            }
        }
        return -1;
    }
    if (strcmp(fn, "read_ds") == 0) {
        for (int i = 0; i < entryCount; i++) {
            e = &entries[i];
            if (!isEcuSection(e, ecu) || strncmp(e->key, "ds.", 3) != 0) continue;
            int asked = r->listCount == 0;
            for (int j = 0; j < r->listCount && !asked; j++) asked = strcmp(r->list[j], e->key + 3) == 0;
            if (!asked) continue;
            if (!item(e->value, e->cursor, it, sizeof it)) {
                e->cursor = 0;
                item(e->value, 0, it, sizeof it);
            }
            e->cursor++;
            pair(f, e->key + 3, it);
        }
        return 0;
    }
    if (strcmp(fn, "read_system_vins") == 0) {
        /* The VIN each system of the vehicle holds (its own vin, else the vehicle's), as the VIN check lists them. */
        static char json[4096];
        Entry *top = find("", "vin");
        int n = snprintf(json, sizeof json, "{\"list\":[");
        for (int i = 0; i < entryCount; i++) {
            if (strncmp(entries[i].section, "ecu ", 4) != 0 || strcmp(entries[i].key, "key") != 0) continue;
            Entry *own = find(trim(entries[i].section + 4), "vin");
            n += snprintf(json + n, sizeof json - n, "%s{\"caption\":\"%s\",\"vin\":\"%s\"}", n > 9 ? "," : "",
                    entries[i].value, own ? own->value : top ? top->value : "");
        }
        snprintf(json + n, sizeof json - n, "]}");
        pair(f, "VIN", json);
        return 0;
    }
    if (strcmp(fn, "read_ecu_info") == 0) {
        for (int i = 0; i < entryCount; i++) {
            e = &entries[i];
            if (isEcuSection(e, ecu) && strncmp(e->key, "info.", 5) == 0) pair(f, e->key + 5, e->value);
        }
        return 0;
    }
    if (strcmp(fn, "read_measured") == 0) {
        if (r->listCount == 0) return -1;
        snprintf(key, sizeof key, "mv.%s", r->list[0]);
        if ((e = find(ecu, key)) == NULL) return -1;
        pairs(f, e->value);
        return 0;
    }
    if (strcmp(fn, "read_monitor") == 0) {
        /* A JSON array of the monitor results, as the on-board test screen reads it. */
        static char json[8192];
        int n = snprintf(json, sizeof json, "[");
        for (int i = 0; i < entryCount; i++) {
            e = &entries[i];
            if (!isEcuSection(e, ecu) || strcmp(e->key, "monitor") != 0) continue;
            char v[7][128];
            for (int j = 0; j < 7; j++) if (!item(e->value, j, v[j], sizeof v[j])) v[j][0] = 0;
            char *m = strchr(v[0], ':'), *t = strchr(v[1], ':');
            if (m) *m++ = 0; else m = "";
            if (t) *t++ = 0; else t = "";
            n += snprintf(json + n, sizeof json - n,
                    "%s{\"monitorId\":{\"value\":\"%s\",\"strId\":\"%s\"},\"testId\":{\"value\":\"%s\",\"strId\":\"%s\"},"
                    "\"unitId\":{\"value\":\"\",\"strId\":\"%s\"},\"current\":\"%s\",\"min\":\"%s\",\"max\":\"%s\",\"result\":\"%s\"}",
                    n > 1 ? "," : "", v[0], m, v[1], t, v[2], v[3], v[4], v[5], v[6]);
        }
        snprintf(json + n, sizeof json - n, "]");
        begin(f, 'T');
        pair(f, "text", json);
        return 0;
    }
    if (strcmp(fn, "actuate") == 0) {
        snprintf(key, sizeof key, "act.%s", r->label);
        if ((e = find(ecu, key)) == NULL) return -1;
        splitPair(f, e->value);
        return 0;
    }
    if (strcmp(fn, "service_reset") == 0) {
        if (r->listCount == 0 || (e = find(ecu, "reset")) == NULL) return -1;
        for (int i = 0; item(e->value, i, it, sizeof it); i++) {
            if (strcmp(it, r->list[0]) == 0) return 0;
        }
        return -1;
    }
    return -1;
}

JNIEXPORT jint JNICALL Java_com_jallalor_mds_sdk_protocol_ProtocolJNI_initProtocolConfig(
        JNIEnv *env, jclass clazz, jstring iniName, jint iniLen, jbyteArray iniContent) {
    const char *name = (*env)->GetStringUTFChars(env, iniName, NULL);
    /* active_params names the ECU: the first value of its first line, "ECU=ENGINE;..." */
    if (strcmp(name, "active_params") == 0 && iniContent != NULL && iniLen > 0) {
        char text[256];
        int len = iniLen < (int) sizeof text - 1 ? iniLen : (int) sizeof text - 1;
        (*env)->GetByteArrayRegion(env, iniContent, 0, len, (jbyte *) text);
        text[len] = 0;
        char *s = strchr(text, '=');
        s = s ? s + 1 : text;
        s[strcspn(s, ";\n")] = 0;
        snprintf(ecu, sizeof ecu, "%s", trim(s));
    }
    (*env)->ReleaseStringUTFChars(env, iniName, name);
    return 0;
}

/* Registration links the simulated vehicle, the file named by the property mds.vehicle: read once, then kept. */
JNIEXPORT jint JNICALL Java_com_jallalor_mds_sdk_protocol_ProtocolJNI_registerCallBack(
        JNIEnv *env, jclass clazz, jobject transferService, jstring iniName) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring path = (jstring) (*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, "mds.vehicle"));
    if (path == NULL) {
        entryCount = 0;
        loaded[0] = 0;
        return -1;
    }
    const char *file = (*env)->GetStringUTFChars(env, path, NULL);
    if (entryCount == 0 || strcmp(file, loaded) != 0) {
        loadVehicle(file);
        snprintf(loaded, sizeof loaded, "%s", entryCount > 0 ? file : "");
    }
    (*env)->ReleaseStringUTFChars(env, path, file);
    return entryCount > 0 ? 0 : -1;
}

JNIEXPORT void JNICALL Java_com_jallalor_mds_sdk_protocol_ProtocolJNI_destroyCallBack(
        JNIEnv *env, jclass clazz) {
}

JNIEXPORT void JNICALL Java_com_jallalor_mds_sdk_protocol_ProtocolJNI_unRegister(
        JNIEnv *env, jclass clazz) {
}

/* No device: nothing to open. */
JNIEXPORT jobject JNICALL Java_com_jallalor_mds_sdk_protocol_ProtocolJNI_open(
        JNIEnv *env, jclass clazz, jstring path, jint baudRate, jint flags) {
    return NULL;
}

JNIEXPORT void JNICALL Java_com_jallalor_mds_sdk_protocol_ProtocolJNI_close(
        JNIEnv *env, jclass clazz) {
}

JNIEXPORT jint JNICALL Java_com_jallalor_mds_sdk_protocol_ProtocolJNI_callInterface(
        JNIEnv *env, jclass clazz, jstring function, jbyteArray protocol, jobject recvByteArray) {
    static Frame frame;
    static unsigned char query[16384];
    Request request;
    int size = protocol ? (*env)->GetArrayLength(env, protocol) : 0;
    if (size > (int) sizeof query) size = sizeof query;
    if (size > 0) (*env)->GetByteArrayRegion(env, protocol, 0, size, (jbyte *) query);
    readRequest(query, size, &request);
    const char *fn = (*env)->GetStringUTFChars(env, function, NULL);
    frame.size = 0;
    int code = answer(fn, &request, &frame);
    (*env)->ReleaseStringUTFChars(env, function, fn);
    if (frame.size > 0 && code >= 0 && recvByteArray != NULL) {
        int len = frame.size - 5;
        frame.data[3] = (unsigned char) (len >> 8);
        frame.data[4] = (unsigned char) len;
        jbyteArray data = (*env)->NewByteArray(env, frame.size);
        (*env)->SetByteArrayRegion(env, data, 0, frame.size, (jbyte *) frame.data);
        jclass cls = (*env)->GetObjectClass(env, recvByteArray);
        (*env)->SetObjectField(env, recvByteArray, (*env)->GetFieldID(env, cls, "data", "[B"), data);
    }
    return code;
}
