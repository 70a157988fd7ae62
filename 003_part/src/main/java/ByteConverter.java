/**
 * Packs each four bytes into one int, least significant first, after mapping negative bytes to
 * 0..255, so {1,0,0,0} gives 1; bytes past a multiple of four are ignored.
 */
public class ByteConverter {
	public static int[] toIntArray(byte[] bytes){
		int[] tmp = new int[bytes.length/4];
		int pos = 0;
		for (int i = 0; i < tmp.length; i++){
			int i0 = bytes[pos];
			int i1 = bytes[pos+1];
			int i2 = bytes[pos+2];
			int i3 = bytes[pos+3];
			
			if (i3 < 0){
				i3 = 256 + i3;
			}
			if (i2 < 0){
				i2 = 256 + i2;
			}
			if (i1 < 0){
				i1 = 256 + i1;
			}
			if (i0 < 0){
				i0 = 256 + i0;
			}
			tmp[i] = (i3 << 24) + (i2 << 16) + (i1 << 8) + i0;
			pos += 4;
		}
		return tmp;
	}
}
