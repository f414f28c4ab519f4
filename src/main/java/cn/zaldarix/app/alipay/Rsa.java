package cn.zaldarix.app.alipay;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * RSA 签名: signs the order info with the merchant's private key (Base64 PKCS#8) using
 * SHA1withRSA and returns the signature as Base64.
 */
public class Rsa
{
	public static String sign(String content, String privateKey) throws Exception
	{
		// privateKey must be Base64 of a PKCS#8 key. Bad input throws from decode or
		// generatePrivate.
		PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
		PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(keySpec);
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(key);
		signature.update(content.getBytes("UTF-8"));
		// The signed bytes are content in UTF-8. NO_WRAP keeps the Base64 on one line.
		return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
	}
}
