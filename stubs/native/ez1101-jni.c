/*
 * Stands in for the SmartLink native library "ez1101-jni" that com.midenor.fc.wrapper.InterfaceNative
 * loads; a replacement written from how FCManager and DiscoveryTask use it, not the maker's encoding.
 *
 * FCManager's packet: [ssid length] ssid [payload length + 1] payload [crc].
 * CalCrcBytes: CRC-8 (poly 0x07, init 0) over every byte but the last (the crc slot).
 * SmartLinkEncode: each packet byte b at index i becomes 5 UDP packet lengths, so DiscoveryTask's
 * resend from (ssidLength + 1) * 5 starts at the payload length byte. With s = (i + b) & 0xFF:
 *   1000 + i, 600 + (b >> 4), 620 + (b & 15), 640 + (s >> 4), 660 + (s & 15)
 * These never meet the 300..302 preamble, and a receiver checks each group by s.
 */
#include <jni.h>

#define GROUP 5
#define MAX_BYTES 500

JNIEXPORT jbyte JNICALL Java_com_midenor_fc_wrapper_InterfaceNative_CalCrcBytes(JNIEnv *env, jobject self, jbyteArray data)
{
	jsize len = (*env)->GetArrayLength(env, data);
	jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
	unsigned char crc = 0;
	for (jsize i = 0; i + 1 < len; i++) {
		crc ^= (unsigned char) bytes[i];
		for (int bit = 0; bit < 8; bit++)
			crc = (crc & 0x80) ? (unsigned char) ((crc << 1) ^ 0x07) : (unsigned char) (crc << 1);
	}
	(*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
	return (jbyte) crc;
}

JNIEXPORT jintArray JNICALL Java_com_midenor_fc_wrapper_InterfaceNative_SmartLinkEncode(JNIEnv *env, jobject self, jbyteArray data)
{
	jsize len = (*env)->GetArrayLength(env, data);
	if (len > MAX_BYTES) {
		(*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalArgumentException"), "packet too long");
		return NULL;
	}
	jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
	jint out[MAX_BYTES * GROUP];
	for (jsize i = 0; i < len; i++) {
		int b = (unsigned char) bytes[i];
		int s = (i + b) & 0xFF;
		jint *g = out + i * GROUP;
		g[0] = 1000 + i;
		g[1] = 600 + (b >> 4);
		g[2] = 620 + (b & 15);
		g[3] = 640 + (s >> 4);
		g[4] = 660 + (s & 15);
	}
	(*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
	jintArray result = (*env)->NewIntArray(env, len * GROUP);
	if (result != NULL)
		(*env)->SetIntArrayRegion(env, result, 0, len * GROUP, out);
	return result;
}
