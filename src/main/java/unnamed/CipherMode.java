/*
 * The key length is part of each name, 256 or 128 bits, so the supplied key must match the chosen
 * constant.
 */
package unnamed;

/**
 * The cipher of a file encrypted with an EncryptionInfo. ECB modes encrypt each 16-byte block on
 * its own; AES_256_CBC_PCKS7 chains every block of the file; AES_256_CBC_PCKS7_128KB chains
 * within chunks of EncryptionInfo.chunkSize bytes and starts each chunk again from the initial IV.
 */
public enum CipherMode {
    AES_256_ECB_PKCS5,
    AES_128_ECB_PKCS5,
    AES_256_CBC_PCKS7,
    AES_256_CBC_PCKS7_128KB
}
