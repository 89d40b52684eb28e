/*
 * Round trip: text encrypted by StringFog's XOR implementation must come back unchanged from
 * StringDecryptor.decode with the same key, including accented characters.
 */
package com.ellera.analytics.decryption

import com.github.megatronking.stringfog.xor.StringFogImpl
import org.junit.Assert.assertEquals
import org.junit.Test

class StringDecryptorTest {

    @Test
    fun decodesWhatStringFogEncrypted() {
        val key = "ellera".toByteArray()
        val text = "Ellera analytics: événement"
        assertEquals(text, StringDecryptor.decode(StringFogImpl().encrypt(text, key), key))
    }
}
