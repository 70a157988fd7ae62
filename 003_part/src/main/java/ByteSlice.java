/**
 * Class to allow allocation of a subset of an array
 */
public class ByteSlice
   implements CipherParameters
{
    private byte[] data;
    
    /**
     * Base constructor.
     *
     * @param data the bytes to copy.
     */
    public ByteSlice(
        byte[] data)
    {
        this(data,0,data.length);
    }

    /**
     * Base constructor.
     *
     * @param data the bytes to copy from.
     * @param keyOff offset into data to start the slice
     * @param keyLen length of the slice.
     */
    public ByteSlice(
        byte[]    data,
        int    keyOff,
        int    keyLen)
    {
        this.data = new byte[keyLen];
        System.arraycopy(data,keyOff,this.data,0,keyLen); 
    }
    
    public byte[] getData()
    {
        return data;
    }
}
