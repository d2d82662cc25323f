package es.solbedex.ofuscado;

import eu.eidas.auth.commons.EidasStringUtil;

public class ObfuscatorManager {

	// Shifts each byte by an offset derived from the pass, then Base64-encodes the result
	public static byte[] obfuscate(byte[] enClaro, long pass) throws SecurityException
	{
		// Each byte gets offset seed%92+34, and the seed then grows by (x+2)*13. The input array
		// is modified in place.
		long aumento = pass / 101 % 997;
		
		for (int x = 0; x < enClaro.length; x++) {
			enClaro[x] = (byte) (enClaro[x] + (aumento % 92 + 34));
			aumento += (x + 2) * 13;
		}
		
		return EidasStringUtil.encodeToBase64(enClaro).getBytes();
	}
	
	public static byte[] undoObfuscate(byte[] codigo, long pass) throws SecurityException
	{
		long decremento = pass / 101 % 997;
		
		// Byte arithmetic wraps modulo 256, so subtracting the same offsets exactly restores the
		// original bytes.
		codigo = EidasStringUtil.decodeBytesFromBase64(new String(codigo));
		
		for (int x = 0; x < codigo.length; x++) {
			
			codigo[x] = (byte) (codigo[x] - (decremento % 92 + 34));
			decremento += (x + 2) * 13;
		}
		
		return codigo;
	}	
	
}
