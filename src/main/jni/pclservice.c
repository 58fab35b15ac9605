/*
 * Native part of SendConnectIpTerminals: encodes the connect request sent to an IP terminal.
 *
 * The request is a flat TLV list, each item [tag: 1 byte][length: 1 byte][value], in this order:
 * 0x01 the device's IPv4 address (4 bytes, lowest byte of the int first), 0x02 the name,
 * 0x03 the MAC address, 0x04 the SSL flag (1 byte, 0 or 1).
 */
#include <jni.h>
#include <string.h>

#define TAG_IP_ADDRESS 0x01
#define TAG_NAME 0x02
#define TAG_MAC_ADDRESS 0x03
#define TAG_SSL 0x04
#define MAX_VALUE_LENGTH 255

/* Room for the four items at their largest. */
#define MAX_REQUEST_LENGTH (4 * 2 + 4 + MAX_VALUE_LENGTH + MAX_VALUE_LENGTH + 1)

static jsize put_item(unsigned char *request, jsize offset, unsigned char tag, const unsigned char *value, jsize length)
{
    request[offset] = tag;
    request[offset + 1] = (unsigned char) length;
    memcpy(request + offset + 2, value, (size_t) length);
    return offset + 2 + length;
}

JNIEXPORT jboolean JNICALL Java_com_alnolix_pclservice_SendConnectIpTerminals_encodeConnectRequestC(
        JNIEnv *env, jobject thiz, jint ipAddress, jbyteArray name, jint nameSize,
        jbyteArray macAddress, jint macAddressSize, jint useSsl,
        jbyteArray outDatabuffer, jintArray outDataCompleteSize)
{
    unsigned char request[MAX_REQUEST_LENGTH];
    unsigned char value[MAX_VALUE_LENGTH];
    unsigned char ip[4];
    unsigned char ssl = useSsl ? 1 : 0;
    jsize length = 0;
    int i;

    (void) thiz;
    if (nameSize < 0 || nameSize > MAX_VALUE_LENGTH || nameSize > (*env)->GetArrayLength(env, name)
            || macAddressSize < 0 || macAddressSize > MAX_VALUE_LENGTH
            || macAddressSize > (*env)->GetArrayLength(env, macAddress)) {
        return JNI_FALSE;
    }

    for (i = 0; i < 4; i++) {
        ip[i] = (unsigned char) (((unsigned int) ipAddress >> (8 * i)) & 0xFF);
    }
    length = put_item(request, length, TAG_IP_ADDRESS, ip, 4);

    (*env)->GetByteArrayRegion(env, name, 0, nameSize, (jbyte *) value);
    length = put_item(request, length, TAG_NAME, value, nameSize);
    (*env)->GetByteArrayRegion(env, macAddress, 0, macAddressSize, (jbyte *) value);
    length = put_item(request, length, TAG_MAC_ADDRESS, value, macAddressSize);
    length = put_item(request, length, TAG_SSL, &ssl, 1);

    if (length > (*env)->GetArrayLength(env, outDatabuffer)) {
        return JNI_FALSE;
    }
    (*env)->SetByteArrayRegion(env, outDatabuffer, 0, length, (const jbyte *) request);
    (*env)->SetIntArrayRegion(env, outDataCompleteSize, 0, 1, &length);
    return JNI_TRUE;
}
