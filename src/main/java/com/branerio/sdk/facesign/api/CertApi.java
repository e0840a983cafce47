/*
 * Builds and sends certificate requests: protocol signing, certificate issue and renewal,
 * certificate lookup, SMS-code checks, decryption and voucher lookup. Each is a static method that
 * forms a URL from ApiConfig.baseUrl plus a path, fills a JSONObject and passes it to the
 * HttpClient singleton with the caller's RequestCallBack. Plain requests go through postJson or
 * request. Issue, renew and decrypt requests first turn the JSON into a wrapped payload through
 * ApiConfig.buildEncryptedContent and then go through postContent. Most methods read the shared
 * static SdkManager.voucherId at call time, and SdkManager.selfSiteSet switches issue, renew and
 * decrypt to other endpoints.
 */
package com.branerio.sdk.facesign.api;

import android.content.Context;
import android.util.Base64;

import com.branerio.sdk.facesign.SdkManager;
import com.branerio.sdk.facesign.model.RequestCallBack;
import com.branerio.sdk.facesign.utils.ApiConfig;
import com.branerio.sdk.facesign.utils.DeviceInfo;
import com.branerio.sdk.facesign.utils.HttpClient;
import com.branerio.sdk.facesign.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 证书相关操作
 * Static request builders for the certificate endpoints. Each path is concatenated directly onto
 * ApiConfig.baseUrl with no separator added. The non-final paths can be reassigned at runtime, and
 * a new value affects every later call.
 */
public class CertApi {

	/**
	 * These paths are mutable, so tests or callers can point an endpoint elsewhere; the change
	 * reaches every later request built from that field.
	 */
	public static String protocolSignPath="api/v1/protocol/protocolSign";			//协议签署
	public static String getProtocolPath="api/v1/protocol/getProtocol";			//获取协议
	public static String getSignHashPath="api/v1/protocol/getSignHash";			//获取签名hash
	
	public static String issueCertPath="api/v1/cert/issueCert";						//签发证书
	public static String getCertInfoPath="api/v1/cert/getCertInfo";					//获取证书信息
	public static String issueCertPartnerPath = "api/v1/cert/issueCertPartner"; 	//第三方签发证书
	public static String issueCertSmsCodePath = "api/v1/cert/issueCertSMSCode"; 	//签发证书短信验证
	public static String validatorSmsCodePartnerPath = "api/v1/cert/validatorSMSCodePartner"; //第三方签发证书短信验证码验证
	public static String issueSm2PersonalCertPath = "api/v1/cert/issueSM2PersonalCert"; 	//签发证书

	/**
	 * The versioned paths below are final; issueSm2PersonalCertByType, renewSm2PersonalCert and
	 * decryptSm2Cert choose among them at call time instead of reading a single field.
	 */
	public static final String issueGrAutoCyclePath="api/v2/certGrAutoCycle/issueSM2PersonalCert";	//个人自动化签发证书接口
	public static final String renewGrPath="api/v2/certGr/renewSM2PersonalCert";						//个人证书更新接口
	public static final String getCertInfoV21Path="api/v1/v21/cert/getCertInfo";						//获取个人证书信息接口

	public static final String issueJgPath="api/v2/certJg/issueSM2PersonalCert";						//机关单位签发证书接口
	public static final String renewJgPath="api/v2/certJg/renewSM2PersonalCert";						//机关单位证书更新接口

	public static final String issueCorpGrPath="api/v2/certCorpSm2Gr/issueSM2PersonalCert";			//自建站点个人签发证书接口
	public static final String renewCorpGrPath="api/v2/certCorpSm2Gr/renewSM2PersonalCert";			//自建站点个人证书更新接口
	public static final String decryptionV2Sm2CertPath = "api/v2/decryption/SM2Cert"; 	//数据解密

	public static final String getOrgCertInfoV21Path="api/v1/v21/certOrg/getCertInfo";				//获取机构证书信息

	public static String getOrgCertInfoPath = "api/v1/certOrg/getCertInfo"; 	//获取机构证书信息
	public static String issueSm2OrgCertPath = "api/v1/certOrg/issueSM2OrgCert"; 	//签发机构证书
	public static String issueOrgCertSmsCodePath = "api/v1/certOrg/issueOrgCertSMSCode"; 	//签发证书短信验证
	public static String validatorOrgSmsCodePath = "api/v1/certOrg/validatorOrgSMSCode"; 	//机构签发证书短信验证码验证
	public static final String decryptionSm2CertPath = "api/v1/decryption/SM2Cert"; 	//数据解密
	/**
	 * The voucher id comes from SdkManager's static state, not from a parameter, so it must be set
	 * before this call or the key is dropped, since org.json removes a key that is put with a null
	 * value.
	 */
	public static void submitProtocolSign(Context context,int result,String signature,String uuid, RequestCallBack callback) throws JSONException {
		String url=ApiConfig.baseUrl+protocolSignPath;
		JSONObject jsonObject=new JSONObject();
		jsonObject.put("voucherId",SdkManager.voucherId);
		jsonObject.put("result",result);
		jsonObject.put("signature", signature);
		jsonObject.put("uuid", uuid);
		HttpClient.getInstance().postJson(context,url, "", jsonObject ,callback);
	}
	/**
	 * Takes no caller data: the body always carries the same fixed protocolType value, and no
	 * voucher id is sent.
	 */
	public static void getProtocol(Context context, RequestCallBack callback) throws JSONException {
		String url=ApiConfig.baseUrl+getProtocolPath;
		JSONObject jsonObject=new JSONObject();
		jsonObject.put("protocolType","free_PIN_code_signing");
		HttpClient.getInstance().postJson(context,url, "", jsonObject, callback);
	}
	/**
	 * protocolId is put as a long, so it reaches the server as a JSON number, not as a string.
	 */
	public static void getSignHash(Context context, long protocolId, RequestCallBack callback) throws JSONException {
		String url=ApiConfig.baseUrl+getSignHashPath;
		JSONObject jsonObject=new JSONObject();
		jsonObject.put("protocolId", protocolId);
		jsonObject.put("voucherId",SdkManager.voucherId);
		HttpClient.getInstance().postJson(context,url, "", jsonObject, callback);
	}
	/**
	 * Shares its body with getOrgCertInfo below; the two differ only in the path field they
	 * append.
	 */
	public static void getCertInfo(Context context, int checkPinProtocol, int certType, RequestCallBack callback) throws JSONException
	{
		String url=ApiConfig.baseUrl+getCertInfoPath;
		JSONObject jsonObject=new JSONObject();
		jsonObject.put("voucherId", SdkManager.voucherId); 
		jsonObject.put("checkPinProtocol", checkPinProtocol);
		jsonObject.put("certType", certType);
		HttpClient.getInstance().postJson(context,url, "", jsonObject, callback);
	}


	/**
	 * Same request shape as getCertInfo, sent to the organisation path, so changes to one body
	 * usually belong in the other too.
	 */
	public static void getOrgCertInfo(Context context, int checkPinProtocol, int certType, RequestCallBack callback) throws JSONException
	{
		String url=ApiConfig.baseUrl+getOrgCertInfoPath;
		JSONObject jsonObject=new JSONObject();
		jsonObject.put("voucherId", SdkManager.voucherId);
		jsonObject.put("checkPinProtocol", checkPinProtocol);
		jsonObject.put("certType", certType);
		HttpClient.getInstance().postJson(context,url, "", jsonObject, callback);
	}
	/**
	 * 第三方签发证书
	 * @param partnerPubKey 第三方生成的公钥
	 * @param keyType 	公钥类型
	 * @param callback
	 */
	public static void issueCertPartner(Context context, String partnerPubKey, String keyType, RequestCallBack callback) throws JSONException {
		// Unlike the plain requests above, this body is never sent as it stands: it is
		// stringified, Base64-encoded and wrapped before postContent sends it.
		String url = ApiConfig.baseUrl + issueCertPartnerPath;
		JSONObject jsonObject = new JSONObject();
		// getInstance().voucherId reads the same static field that SdkManager.voucherId names
		// elsewhere; smsCodeValidUuid is read the same way, so both hold whatever SdkManager has
		// at call time.
		jsonObject.put("voucherId", SdkManager.getInstance().voucherId);
		jsonObject.put("smsCodeValidUuid", SdkManager.getInstance().smsCodeValidUuid);
		jsonObject.put("publicKey", partnerPubKey);
		// A null keyType is replaced by an empty string because org.json drops a key whose value
		// is null; this keeps keyType present in the body either way.
		jsonObject.put("keyType",(keyType == null ? "" : keyType));
		String jsStr = jsonObject.toString();
		if (jsStr.length() == 0)return;
		// getBytes() uses the platform default charset, which on Android is UTF-8; NO_WRAP keeps
		// the Base64 text on one line so it embeds cleanly in the wrapper JSON.
		String jsEnc = Base64.encodeToString(jsStr.getBytes(), Base64.NO_WRAP);
		// The first argument is the current millisecond count with the device id appended as text,
		// so a time of 1000 and device id "abc" give "1000abc".
		String nextCountStr = System.currentTimeMillis() + DeviceInfo.getDeviceId(context);
		JSONObject csAppContent = ApiConfig.buildEncryptedContent(nextCountStr, jsEnc);

		// The two false flags are passed unchanged by every wrapped request in this class; what
		// they select lives in HttpClient.postContent.
		HttpClient.getInstance().postContent(context, url, csAppContent.toString(), false, false, callback);
	}
	
	public static void issueSimCertPartner(Context context, RequestCallBack callback) throws JSONException {
		// The path is a literal here, not a field, so reassigning the public path fields has no
		// effect on this request.
		String url =  ApiConfig.baseUrl + "api/v1/simCert/issueCertPartner";
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("voucherId", SdkManager.getInstance().voucherId);
		jsonObject.put("smsCodeValidUuid",SdkManager.getInstance().smsCodeValidUuid);
		String jsStr = jsonObject.toString();
		if (jsStr.length() == 0)return;
		String jsEnc = Base64.encodeToString(jsStr.getBytes(), Base64.NO_WRAP);
		String nextCountStr = System.currentTimeMillis() + DeviceInfo.getDeviceId(context);
		JSONObject csAppContent = ApiConfig.buildEncryptedContent(nextCountStr, jsEnc);

		HttpClient.getInstance().postContent(context, url, csAppContent.toString(), false, false, callback);
	}
	
	/**
	 * Sm2个人签发接口
	 * @param pubKey
	 * @param appId
	 * @param keyId
	 * @param callback
	 * @throws JSONException
	 */
	public static void issueSm2PersonalCert(Context context,String pubKey, String appId,String keyId,RequestCallBack callback)throws JSONException{
		// Same wrapped flow as issueCertPartner, but the caller supplies appId and keyId and no
		// keyType is sent.
		String url = ApiConfig.baseUrl + issueSm2PersonalCertPath;
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("voucherId", SdkManager.getInstance().voucherId);
		jsonObject.put("smsCodeValidUuid",SdkManager.getInstance().smsCodeValidUuid);
		jsonObject.put("publicKey", pubKey);
		jsonObject.put("appId", appId);
		jsonObject.put("keyId", keyId);
		String jsStr = jsonObject.toString();
		if (jsStr.length() == 0)return;
		String jsEnc = Base64.encodeToString(jsStr.getBytes(), Base64.NO_WRAP);
		String nextCountStr = System.currentTimeMillis() + DeviceInfo.getDeviceId(context);
		JSONObject csAppContent = ApiConfig.buildEncryptedContent(nextCountStr, jsEnc);

		HttpClient.getInstance().postContent(context, url, csAppContent.toString(), false, false, callback);
	}

	/**
	 * Sm2机构签发接口
	 * @param pubKey
	 * @param appId
	 * @param keyId
	 * @param callback
	 * @throws JSONException
	 */
	public static void issueSm2OrgCert(Context context,String pubKey, String appId,String keyId,RequestCallBack callback)throws JSONException{
		// Identical to issueSm2PersonalCert except for the organisation path; both read voucherId
		// and smsCodeValidUuid from SdkManager.
		String url = ApiConfig.baseUrl + issueSm2OrgCertPath;
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("voucherId", SdkManager.getInstance().voucherId);
		jsonObject.put("smsCodeValidUuid",SdkManager.getInstance().smsCodeValidUuid);
		jsonObject.put("publicKey", pubKey);
		jsonObject.put("appId", appId);
		jsonObject.put("keyId", keyId);
		String jsStr = jsonObject.toString();
		if (jsStr.length() == 0)return;
		String jsEnc = Base64.encodeToString(jsStr.getBytes(), Base64.NO_WRAP);
		String nextCountStr = System.currentTimeMillis() + DeviceInfo.getDeviceId(context);
		JSONObject csAppContent = ApiConfig.buildEncryptedContent(nextCountStr, jsEnc);

		HttpClient.getInstance().postContent(context, url, csAppContent.toString(), false, false, callback);
	}
	
	/**
	 * 获取证书签发短信验证码
	 * @param voucherId 凭证 
	 * @param callback
	 */
	public static void issueCertSmsCode(Context context, String voucherId, RequestCallBack callback) throws JSONException {
		// The voucher id is taken from the argument, not from SdkManager, so it can be requested
		// before SdkManager's voucherId is set.
		String url = ApiConfig.baseUrl + issueCertSmsCodePath;
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("voucherId", voucherId);
		HttpClient.getInstance().postJson(context,url, "", jsonObject , callback);
	}


	/**
	 * 获取机构证书签发短信验证码
	 * @param voucherId 凭证
	 * @param callback
	 */
	public static void issueOrgCertSmsCode(Context context, String voucherId, RequestCallBack callback) throws JSONException {
		// Organisation counterpart of issueCertSmsCode, with the same one-field body.
		String url = ApiConfig.baseUrl + issueOrgCertSmsCodePath;
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("voucherId", voucherId);
		HttpClient.getInstance().postJson(context,url, "", jsonObject , callback);
	}
	/**
	 * 第三方签发短信验证码验证
	 * @param uuid 短信验证码校验uuid
	 * @param code 验证码
	 * @param callback
	 */
	public static void validateSmsCodePartner(Context context, String uuid, String code, String voucherId, RequestCallBack callback) throws JSONException {
		// uuid, code and voucherId are all passed in by the caller; nothing from SdkManager is
		// read.
		String url = ApiConfig.baseUrl + validatorSmsCodePartnerPath;
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("uuid", uuid);
		jsonObject.put("code", code);
		jsonObject.put("voucherId", voucherId);
		HttpClient.getInstance().postJson(context,url, "", jsonObject , callback);
	}


	/**
	 * 机构签发短信验证码验证
	 * @param uuid 短信验证码校验uuid
	 * @param code 验证码
	 * @param callback
	 */
	public static void validateOrgSmsCode(Context context, String uuid, String code, String voucherId, RequestCallBack callback) throws JSONException {
		// Organisation counterpart of validateSmsCodePartner, with an identical body sent to a
		// different path.
		String url = ApiConfig.baseUrl + validatorOrgSmsCodePath;
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("uuid", uuid);
		jsonObject.put("code", code);
		jsonObject.put("voucherId", voucherId);
		HttpClient.getInstance().postJson(context,url, "", jsonObject , callback);
	}
	/**
	 * 签发证书
	 * @param partnerPubKey 公钥
	 * @param keyType 	公钥类型 
	 * @param callback
	 */
	public static void issueCert(Context context,String partnerPubKey, String keyType, RequestCallBack callback) throws JSONException {
		// Unlike issueCertPartner, no smsCodeValidUuid is added, so the body carries only
		// voucherId, publicKey and keyType before wrapping.
		String url = ApiConfig.baseUrl + issueCertPath;
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("voucherId", SdkManager.voucherId);
		jsonObject.put("publicKey", partnerPubKey);
		jsonObject.put("keyType",(keyType == null ? "" : keyType));
		String jsStr = jsonObject.toString();
		if (jsStr.length() == 0)return;
		String jsEnc = Base64.encodeToString(jsStr.getBytes(), Base64.NO_WRAP);
		String nextCountStr = System.currentTimeMillis() + DeviceInfo.getDeviceId(context);
		JSONObject csAppContent = ApiConfig.buildEncryptedContent(nextCountStr, jsEnc);

		HttpClient.getInstance().postContent(context, url, csAppContent.toString(), false, false, callback);
	}



	/*证书自动化流程*/
	/**
	 * Sm2个人自动化签发接口
	 * @param autoCycle 1:个人自动化签发，其他:机关单位签发
	 * @param pubKey  公钥
	 * @param keyId   keystore标识
	 * @param callback
	 * @throws JSONException
	 */
	public static void issueSm2PersonalCertByType(Context context,int autoCycle, String pubKey,String keyId,RequestCallBack callback)throws JSONException{
		// The URL starts as the bare base and gets its path appended in the branch below, so every
		// branch must add exactly one path.
		String url = ApiConfig.baseUrl;
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("voucherId", SdkManager.voucherId);
		// selfSiteSet takes precedence: when it is true autoCycle is ignored and the public key
		// goes under publicKeySegB instead of publicKey.
		if(SdkManager.selfSiteSet){ 	//自建站点
			//签发
			url += issueCorpGrPath;
			jsonObject.put("publicKeySegB", pubKey);
		}else
		{
			// Only the value 1 selects the automated personal path; any other value, for example 0
			// or 2, selects the organisation path.
			if (1 == autoCycle) { //个人自动化签发
				url += issueGrAutoCyclePath;
			} else {  //机关单位签发
				url += issueJgPath;
			}
			jsonObject.put("publicKey", pubKey);
		}
		jsonObject.put("appId", "your-app-id");
		jsonObject.put("keyId", keyId);

		String jsStr = jsonObject.toString();
		if (jsStr.length() == 0)return;
		String jsEnc = Base64.encodeToString(jsStr.getBytes(), Base64.NO_WRAP);
		String nextCountStr = System.currentTimeMillis() + DeviceInfo.getDeviceId(context);
		JSONObject csAppContent = ApiConfig.buildEncryptedContent(nextCountStr, jsEnc);

		HttpClient.getInstance().postContent(context, url, csAppContent.toString(), false, false, callback);
	}

	/**
	 * Sm2个人证书更新接口
	 * @param context 上下文
	 * @param autoCycle 1:个人证书更新，其他:机关单位证书更新
	 * @param pubKey  公钥
	 * @param keyId   用户身份标识
	 * @param encryptCertSerial 加密证书序列号
	 * @param callback
	 * @throws JSONException
	 */
	public static void renewSm2PersonalCert(Context context,int autoCycle,String pubKey, String keyId,String encryptCertSerial,RequestCallBack callback)throws JSONException{
		// Follows the same branching as issueSm2PersonalCertByType: selfSiteSet first, then
		// autoCycle == 1 versus any other value, each choosing a renew path.
		String url = ApiConfig.baseUrl;
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("voucherId", SdkManager.voucherId);

		if(SdkManager.selfSiteSet){ 	//自建站点
			//更新
			url += renewCorpGrPath;
			jsonObject.put("publicKeySegB", pubKey);
		}else
		{
			if(1 == autoCycle){ //个人证书更新
				url += renewGrPath;
			}else {  //机关单位签发更新
				url += renewJgPath;
			}
			jsonObject.put("publicKey", pubKey);
		}
		// encryptCertSerial and the fields below are added after the branch, so they are sent on
		// every path.
		jsonObject.put("encryptCertSerial", encryptCertSerial);
		jsonObject.put("appId", "your-app-id");
		jsonObject.put("keyId", keyId);
		String jsStr = jsonObject.toString();
		if (jsStr.length() == 0)return;
		String jsEnc = Base64.encodeToString(jsStr.getBytes(), Base64.NO_WRAP);
		String nextCountStr = System.currentTimeMillis() + DeviceInfo.getDeviceId(context);
		JSONObject csAppContent = ApiConfig.buildEncryptedContent(nextCountStr, jsEnc);

		HttpClient.getInstance().postContent(context, url, csAppContent.toString(), false, false, callback);
	}


	/**
	 * 数据解密
	 * @param context    上下文
	 * @param certUuid   证书UUID
	 * @param inData   加密data
	 * @param callback
	 * @throws JSONException
	 */
	public static void decryptSm2Cert(Context context, String certUuid,String inData,RequestCallBack callback)throws JSONException{
		// Starts empty and is always overwritten by one of the two branches, so the request never
		// goes to an empty URL.
		String url = "";
		if(SdkManager.selfSiteSet){ 	//自建站点
			url = ApiConfig.baseUrl +decryptionV2Sm2CertPath;
		}else
		{
			url = ApiConfig.baseUrl +decryptionSm2CertPath;
		}
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("voucherId", SdkManager.voucherId);
		jsonObject.put("inData", inData);
		jsonObject.put("certUuid", certUuid);
		// The length field is a fixed constant on every call, not derived from inData.
		jsonObject.put("u1DataLen", 2048);
		String jsStr = jsonObject.toString();
		if (jsStr.length() == 0)return;
		String jsEnc = Base64.encodeToString(jsStr.getBytes(), Base64.NO_WRAP);
		String nextCountStr = System.currentTimeMillis() + DeviceInfo.getDeviceId(context);
		JSONObject csAppContent = ApiConfig.buildEncryptedContent(nextCountStr, jsEnc);

		HttpClient.getInstance().postContent(context, url, csAppContent.toString(), false, false, callback);
	}



	/**
	 * 获取证书信息，证书类型固定为1，certType参数不使用
	 * @param context    上下文
	 * @param checkPinProtocol  证书登录验证协议
	 * @param callback
	 * @throws JSONException
	 */
	public static void getGrCertInfo(Context context, int certType,int checkPinProtocol,RequestCallBack callback)throws JSONException{
		// Unlike getCertInfo, the first int parameter here is certType and the second is
		// checkPinProtocol, so callers switching between the two must swap arguments.
		String url = ApiConfig.baseUrl +getCertInfoPath;
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("voucherId", SdkManager.voucherId);
		jsonObject.put("checkPinProtocol", checkPinProtocol);
		// The literal 1 is sent regardless of the certType argument.
		jsonObject.put("certType", 1);
		HttpClient.getInstance().postJson(context,url, "", jsonObject, callback);
	}
	
    /**
     * The paths from here on are sent through HttpClient.request rather than postJson.
     */
    public static String prepareWithBizNoPath="api/v1/cert/prepareWithBizNo";

    public static String appendPhoneNoPath="api/v1/cert/appendPhoneNo";

    public static String getOrgVoucherIdPath="api/v1/certOrg/getVoucherId";

    public static String getVoucherIdPath = "api/v1/cert/getVoucherId";

    /**
     * 根据业务号准备证书，手机号非空时一并提交
     */
    public static void prepareWithBizNo(Context activityContext,String bizNo,String phoneNo,RequestCallBack callBack) throws JSONException {
        String url= ApiConfig.baseUrl+prepareWithBizNoPath;
        JSONObject requst=new JSONObject();
        requst.put("bizNo",bizNo);
        // StringUtils.isEmpty guards the phone number, so a null or empty phoneNo leaves the key
        // out entirely instead of sending a blank value.
        if(!StringUtils.isEmpty(phoneNo)){
            requst.put("phoneNo",phoneNo);
        }
        // No voucher id is sent; the request is keyed only by the business number and, when
        // present, the phone number.
        HttpClient.getInstance().request(activityContext,url,"",requst,callBack);
    }

    /**
     * 追加手机号
     */
    public static void appendPhoneNo(Context activityContext,String voucherId,String phoneNo,RequestCallBack callBack) throws JSONException {
        // Both values come from arguments, and phoneNo is put without an emptiness check, so a
        // null phoneNo drops the key.
        String url= ApiConfig.baseUrl+appendPhoneNoPath;
        JSONObject requst=new JSONObject();
        requst.put("voucherId",voucherId);
        requst.put("phoneNo",phoneNo);
        HttpClient.getInstance().request(activityContext,url,"",requst,callBack);
    }

    /**
     * 机构证书授权头信息获取
     */
    public static void getOrgVoucherId(Context activityContext,String bizNo,String leganPhoneNo,RequestCallBack callBack) throws JSONException {
        // The legal-person phone number travels under the plain phoneNo key, the same key
        // getVoucherIdByPhone uses.
        String url= ApiConfig.baseUrl+getOrgVoucherIdPath;
        JSONObject requst=new JSONObject();
        requst.put("bizNo",bizNo);
        requst.put("phoneNo",leganPhoneNo);
        HttpClient.getInstance().request(activityContext,url,"",requst,callBack);
    }

    /**
     * 根据个人手机号获取授权头信息
     */
    public static void getVoucherIdByPhone(Context activityContext,String phoneNo,RequestCallBack callBack) throws JSONException {
        // Sends only the phone number; any voucher id comes back through the callback rather than
        // being read from SdkManager.
        String url = ApiConfig.baseUrl + getVoucherIdPath;
        JSONObject requst = new JSONObject();
        requst.put("phoneNo",phoneNo);
        HttpClient.getInstance().request(activityContext,url,"",requst,callBack);
    }
}
