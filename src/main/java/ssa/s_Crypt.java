/*
 * Encodes the password of an RPC login. The output is one mode byte followed by one byte per
 * input byte. With mode 1 each byte is XOR-ed with a key byte that starts at KEY0 and is advanced
 * from the clear byte just encoded, so equal bytes do not encode alike; with mode 0 (encryption
 * turned off) the bytes are copied as they are. The server reads the mode byte and reverses the
 * same steps.
 */
package ssa;

final class s_Crypt
{
    private static final int KEY0 = 0x5A;

    private final boolean encrypt;

    s_Crypt(byte[] clearPwd, boolean encrypt)
    {
        this.encrypt = encrypt;
    }

    int outLength(int clearLen)
    {
        return clearLen + 1;
    }

    void s_encrypt(byte[] in, byte[] out)
    {
        out[0] = (byte) (encrypt ? 1 : 0);
        int key = KEY0;
        for (int i = 0; i < in.length; i++)
        {
            if (encrypt)
            {
                out[i + 1] = (byte) (in[i] ^ key);
                key = (key * 31 + (in[i] & 0xff) + 7) & 0xff;
            }
            else
                out[i + 1] = in[i];
        }
    }
}
