package cn.zaldarix.app.alipay;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付宝返回结果. The pay call answers a string of the form
 * resultStatus={9000};memo={...};result={...&sign_type="RSA"&sign="..."}.
 * parseResult() takes out resultStatus (the bare code, e.g. "9000"), memo and result;
 * isSignOk is true when the result part carries a non-empty sign.
 */
public class Result
{
	public static final Map<String, String>	sResultStatus	= new HashMap<String, String>();

	static
	{
		sResultStatus.put("9000", "支付成功");
		sResultStatus.put("4000", "支付失败");
		sResultStatus.put("6001", "用户中途取消");
	}

	private String	rawResult;

	public String	resultStatus;
	public String	memo;
	public String	result;
	public boolean	isSignOk		= false;

	public Result(String rawResult)
	{
		this.rawResult = rawResult;
	}

	public void parseResult()
	{
		// resultStatus and memo end at their first closing brace. result runs to the last brace in
		// the whole string, so braces inside it survive.
		resultStatus = getContent("resultStatus", false);
		memo = getContent("memo", false);
		result = getContent("result", true);
		String sign = getValue(result, "sign");
		// True when the sign pair has a non-empty value. sign="" gives false.
		isSignOk = sign != null && sign.length() > 0;
	}

	public String getResult()
	{
		// Parsing happens on first use. If result stays null, each call parses again.
		if (result == null)
		{
			parseResult();
		}
		return result;
	}

	/** The text between "key={" and its closing brace (the last brace for the result part). */
	private String getContent(String key, boolean toLastBrace)
	{
		if (rawResult == null)
		{
			return null;
		}
		String prefix = key + "={";
		int start = rawResult.indexOf(prefix);
		if (start < 0)
		{
			return null;
		}
		start += prefix.length();
		int end = toLastBrace ? rawResult.lastIndexOf("}") : rawResult.indexOf("}", start);
		// end is below start when there is no closing brace (-1), or when the last brace comes
		// before the key.
		if (end < start)
		{
			return null;
		}
		return rawResult.substring(start, end);
	}

	/** The value of key="value" among the &-separated pairs of the result part. */
	private static String getValue(String content, String key)
	{
		if (content == null)
		{
			return null;
		}
		// Pairs are split on every "&", so a value containing "&" is cut short.
		for (String pair : content.split("&"))
		{
			if (pair.startsWith(key + "="))
			{
				String value = pair.substring(key.length() + 1);
				// One pair of surrounding quotes is stripped: sign="abc" gives abc. The length
				// check leaves a lone quote unchanged.
				if (value.startsWith("\"") && value.endsWith("\"") && value.length() >= 2)
				{
					value = value.substring(1, value.length() - 1);
				}
				return value;
			}
		}
		return null;
	}
}
