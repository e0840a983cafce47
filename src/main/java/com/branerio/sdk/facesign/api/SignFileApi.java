/*
 * Sends file-signing requests: signing-serial checks, multi-file gateway claim and approve,
 * collaborative-login task claim and check, PKCS#7 packaging, SM2 split-signature steps and
 * decryption. Most methods append a path field to ApiConfig.baseUrl and post a JSONObject through
 * HttpClient.postJson. The two hash-sign methods instead append an action name to
 * ApiConfig.hashSignUrl and use postHashSign. Many bodies read the shared static
 * SdkManager.voucherId at call time, and list arguments are serialized with Gson into a single
 * string field rather than a nested JSON array.
 */
package com.branerio.sdk.facesign.api;

import android.content.Context;

import com.branerio.sdk.facesign.SdkManager;
import com.branerio.sdk.facesign.model.RequestCallBack;
import com.branerio.sdk.facesign.model.SignHashData;
import com.branerio.sdk.facesign.model.SignOrigianlHashP7;
import com.branerio.sdk.facesign.utils.ApiConfig;
import com.branerio.sdk.facesign.utils.DeviceInfo;
import com.branerio.sdk.facesign.utils.HttpClient;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SignFileApi {
	/**
	 * These two values are action names appended to ApiConfig.hashSignUrl, not paths under
	 * ApiConfig.baseUrl like the fields that follow.
	 */
	public static String getPdfHashByIdAction = "getPdfHashById";
	public static String signFromHashAction = "signFromHash";
	public static String checkSignSerialPath = "api/v1/filesign/checkSignSerial"; 	//查询文件状态详情并校验
	public static String signFilesPath = "api/v1/filesign/signFiles"; 				//文件签署
	public static String checkPersonPath = "api/v1/filesign/checkPerson"; 			//签署自然人校验
	public static String packagePkcs7DatasPath = "api/v1/p7/packagePkcs7datas"; 	//获取pkcs7包结构接口
	public static String getPkcs7DataPath = "api/v1/p7/getPkcs7data"; 				//获取pkcs7数据
	public static String getPkcs7Sm2DataPath="api/v1/p7/getPkcs7Sm2data";			//SM2获取pkcs7接口

	public static String getSignHashDatasPath = "api/v1/asn1/getSignHashDatas"; 	//获取签署hash数据
	public static String gwClaimPath = "api/v1/gwManyFileSign/claim"; 				//网闸签署 获取文件状态
	public static String gwApprovePath = "api/v1/gwManyFileSign/approve"; 			//网闸签署 审批

	public static String claimRmTaskPath = "api/v1/caSdkLogin/claimRmTask"; 		//登录协同管理获取待处理任务
	public static String signRmCheckPath = "api/v1/caSdkLogin/signRmCheck"; 		//登录协同管理进行签名结果校验

	/**
	 * Holds the same path text as CertApi.decryptionSm2CertPath but is a separate mutable field,
	 * so reassigning one does not change the other.
	 */
	public static String decryptionSm2CertPath = "api/v1/decryption/SM2Cert"; 	//数据解密
	public static String sm2CalculateA1Path = "api/v1/p7/sm2CalculateA1";
	public static String sm2CalculateA2Path = "api/v1/p7/sm2CalculateA2";

	/**
	 * The v2 SM2 login paths below are used only by the caSdk* methods and cancelTask; the
	 * unprefixed sm2Calculate paths above belong to the v1 p7 flow.
	 */
	public static String caSdkClaimTaskPath = "api/v2/sm2/caSdkLogin/claimTask"; 		//登录加签获取待处理任务
	public static String cancelTaskPath = "api/v2/sm2/caSdkLogin/cancelTask"; 		//取消任务

	public static String caSdkSm2CalculateA1Path = "api/v2/sm2/caSdkLogin/sm2CalculateA1"; 		//登录加签SM2 A1
	public static String caSdkSm2CalculateA2Path = "api/v2/sm2/caSdkLogin/sm2CalculateA2"; 		//登录加签SM2 A2
	public static String caSdkSignCheckPath = "api/v2/sm2/caSdkLogin/signCheck"; 		//登录加签SM2校验


	/**
	 * Sends the serial with SdkManager's voucher id, whereas checkSignSerial below sends the
	 * serial alone.
	 */
	public static void checkPerson(Context context, String signSerial, RequestCallBack callback) throws JSONException {
		String url = ApiConfig.baseUrl + checkPersonPath;
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("signSerial", signSerial);
		jsonObject.put("voucherId", SdkManager.voucherId);
		HttpClient.getInstance().postJson(context,url, "", jsonObject, callback);
	}
	public static void checkSignSerial(Context context, String signSerial, RequestCallBack callback) throws JSONException {
		String url = ApiConfig.baseUrl + checkSignSerialPath;
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("signSerial", signSerial);
		HttpClient.getInstance().postJson(context,url, "", jsonObject, callback);
	}
	/**
	 * fileHashesStr is put as a plain string, so any list structure it holds must already be
	 * encoded by the caller.
	 */
	public static void signFiles(Context context, String signSerial, String fileHashesStr, RequestCallBack callback) throws JSONException {
		String url = ApiConfig.baseUrl + signFilesPath;
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("signSerial", signSerial);
		jsonObject.put("fileHashList", fileHashesStr);
		HttpClient.getInstance().postJson(context,url, "", jsonObject, callback);
	}

	/**
	 * 网闸签署 获取文件状态
	 * @param signSerial
	 * @param callback
	 */
	public static void claimGwTask(Context context,int docVersion, String signSerial, RequestCallBack callback) throws JSONException {
		// docVersion is sent as an int here and again in approveGwTask, so both calls for one task
		// should use the same value.
		String url = ApiConfig.baseUrl + gwClaimPath;
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("voucherId", SdkManager.voucherId);
		jsonObject.put("docVersion",docVersion);
		jsonObject.put("signSerial", signSerial);
		HttpClient.getInstance().postJson(context,url, "", jsonObject, callback);
	}

	/**
	 * 网闸签署 审批文件
	 * @param signSerial
	 * @param result
	 * @param signCertUuid
	 * @param docVersion
	 * @param certType
	 * @param signValueInfos
	 * @param callback
	 */
	public static void approveGwTask(Context context, String signSerial,int result,
									 String signCertUuid, int docVersion,
									 String certType, String signValueInfos,
									 RequestCallBack callback
	) throws JSONException {
		// certType is a String in this body, unlike the int certType used by CertApi's info
		// requests.
		String url = ApiConfig.baseUrl + gwApprovePath;
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("voucherId", SdkManager.voucherId);
		jsonObject.put("result",result);
		jsonObject.put("signSerial", signSerial);
		jsonObject.put("signCertUuid", signCertUuid);
		jsonObject.put("docVersion", docVersion);
		jsonObject.put("certType", certType);
		jsonObject.put("signValueInfos", signValueInfos);
		HttpClient.getInstance().postJson(context,url, "", jsonObject, callback);
	}






	/**
	 * 登录协同管理获取待处理任务
	 */
	public static void claimRmTask(Context context,String claimTaskId,RequestCallBack callback) throws JSONException {
		// isClaim is always sent as 1; the claim id comes from the caller and the voucher id from
		// SdkManager.
		String url = ApiConfig.baseUrl + claimRmTaskPath;
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("claimTaskId", claimTaskId);
		jsonObject.put("voucherId", SdkManager.voucherId);
		jsonObject.put("isClaim", 1);
		HttpClient.getInstance().postJson(context,url, "", jsonObject, callback);
	}
	/**
	 * 登录加签获取待处理任务
	 */
	public static void claimCaSdkTask(Context context,String loginIdentifyUuid,String notifyUrl,String effectStartTime,String timeLong,RequestCallBack callback) throws JSONException {
		// All four time and callback values are passed through as strings exactly as given, with
		// no formatting or validation.
		String url = ApiConfig.baseUrl + caSdkClaimTaskPath;
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("voucherId", SdkManager.voucherId);
		jsonObject.put("loginIdentifyUuid", loginIdentifyUuid);
		jsonObject.put("notifyUrl", notifyUrl);
		jsonObject.put("effectStartTime", effectStartTime);
		jsonObject.put("timeLong", timeLong);
		HttpClient.getInstance().postJson(context,url, "", jsonObject, callback);
	}
	/**
	 * 登录加签获取待处理任务
	 */
	public static void claimCaSdkTaskByMap(Context context, HashMap paramMap,RequestCallBack callback) throws JSONException {
		// The map's entries become the whole body, so unlike claimCaSdkTask no voucherId is added
		// unless the map already contains one.
		String url = ApiConfig.baseUrl + caSdkClaimTaskPath;
		JSONObject  jsonObject = new JSONObject(paramMap);
		HttpClient.getInstance().postJson(context,url, "", jsonObject, callback);
	}

	/**
	 * 取消任务
	 * @throws JSONException
	 */
	public static void cancelTask(Context context, String loginIdentifyUuid,RequestCallBack back) throws JSONException{
		// The login identify uuid here should match the one used when the task was claimed through
		// claimCaSdkTask.
		String url = ApiConfig.baseUrl+cancelTaskPath;
		JSONObject object = new JSONObject();
		object.put("voucherId", SdkManager.voucherId);
		object.put("loginIdentifyUuid", loginIdentifyUuid);
		HttpClient.getInstance().postJson(context,url, "", object, back);
	}

	/**
	 * 登录协同管理进行签名结果校验
	 */
	public static void  signRmCheck(Context context,String signTaskId,String signValueBase64,int result,RequestCallBack callback) throws JSONException {
		// The signature is expected already Base64-encoded; result is an int sent as given.
		String url = ApiConfig.baseUrl + signRmCheckPath;
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("signTaskId", signTaskId);
		jsonObject.put("signValueBase64", signValueBase64);
		jsonObject.put("voucherId", SdkManager.voucherId);
		jsonObject.put("result", result);
		HttpClient.getInstance().postJson(context,url, "", jsonObject, callback);
	}
	/**
	 * 获取pkcs7包结构接口
	 * @param certuuid 证书uuid
	 * @param signDataList  签署数据，转为Json字符串
	 * @throws JSONException
	 */
	public static void packagePkcs7Datas(Context context, String certuuid, ArrayList<SignHashData> signDataList, RequestCallBack callback) throws JSONException{
		String url = ApiConfig.baseUrl+packagePkcs7DatasPath;
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("certuuid", certuuid);
		Gson gs2 = new GsonBuilder().disableHtmlEscaping().create();
		String json = gs2.toJson(signDataList);
		// The Gson output is stored as a string value, so the server receives JSON text inside a
		// string field, not a nested array.
		jsonObject.put("signDataList", json);
		HttpClient.getInstance().postJson(context,url, "", jsonObject, callback);
	}


	/**
	 * 获取pkcs7数据
	 * @param certuuid 证书uuid
	 * @param signData  签署数据
	 * @throws JSONException
	 */
	public static void getPkcs7Data(Context context, String certuuid,SignHashData signData, RequestCallBack callback) throws JSONException {
		// Only the signature and summary of signData are sent; a null signData throws a
		// NullPointerException before any request is made.
		String url = ApiConfig.baseUrl + getPkcs7DataPath;
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("certuuid", certuuid);
		jsonObject.put("signature",signData.getSignature());
		jsonObject.put("summary", signData.getSummary());
		HttpClient.getInstance().postJson(context,url, "", jsonObject, callback);
	}




	/**
	 * 获取签署的Hash数据，每个hash以其下标作为signNo
	 * @param hashesStrList
	 * @param callback
	 * @throws JSONException
	 */
	public static void getSignHashDatas(Context context, List<String> hashesStrList,  RequestCallBack callback) throws JSONException {
		String url = ApiConfig.baseUrl + getSignHashDatasPath;
		JSONObject jsonObject = new JSONObject();
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		List<SignOrigianlHashP7> sps = new ArrayList<SignOrigianlHashP7>();
		// Each hash is paired with its list index as a string, so ["h0","h1"] yields signNo "0"
		// for h0 and "1" for h1; an empty list sends an empty array.
		for (int i = 0; i < hashesStrList.size(); i++) {
			SignOrigianlHashP7 signHashP7=new SignOrigianlHashP7();
			signHashP7.setHash(hashesStrList.get(i));
			signHashP7.setSignNo(String.valueOf(i));
			sps.add(signHashP7);
		}
		String json = gson.toJson(sps);
		// Like packagePkcs7Datas, the array is sent as JSON text inside the hashes string field.
		jsonObject.put("hashes", json);
		HttpClient.getInstance().postJson(context,url, "", jsonObject, callback);
	}

	/**
	 * Hash签署
	 * @param subjectOid
	 * @param hash
	 * @param appId
	 * @param pdfId
	 * @param sealPNG
	 * @param posLRTB
	 * @param cert
	 * @param callback
	 * @throws JSONException
	 */
	public static void signPdfByHash(Context context,String subjectOid, String hash,
									 String appId, String pdfId, String sealPNG, String posLRTB, String cert, RequestCallBack callback) throws JSONException {
		// Uses hashSignUrl with an action name rather than baseUrl with a path.
		String url= ApiConfig.hashSignUrl+getPdfHashByIdAction;
		JSONObject obj=new JSONObject();
		obj.put("appId",appId);
		obj.put("pdfId",pdfId);
		obj.put("stampImg",sealPNG);
		obj.put("signPosition",posLRTB);
		obj.put("signCert",cert);
		// The device label is the brand and model joined by one space, and medium carries the
		// device id.
		obj.put("mobileName",DeviceInfo.getBrand()+" "+DeviceInfo.getModel());
		obj.put("medium",DeviceInfo.getDeviceId(context));
		// subjectOid and hash go to postHashSign as separate arguments, outside obj, with the flag
		// set to true.
		HttpClient.getInstance().postHashSign(context,true,subjectOid, hash,url,obj,callback);
	}
	/**
	 *
	 * @param subjectOid
	 * @param hash
	 * @param appId
	 * @param sessionId
	 * @param signValue
	 * @param callback
	 * @throws JSONException
	 */
	public static void signFromHashSession(Context context,String subjectOid, String hash,
										   String appId, String sessionId, String signValue, RequestCallBack callback) throws JSONException {
		// Same transport as signPdfByHash; here the body carries the session id and the computed
		// sign value instead of the PDF and stamp details.
		String url= ApiConfig.hashSignUrl+signFromHashAction;

		JSONObject obj=new JSONObject();
		obj.put("appId",appId);
		obj.put("sessionId",sessionId);
		obj.put("signValue",signValue);

		HttpClient.getInstance().postHashSign(context,true,subjectOid, hash,url,obj,callback);
	}


	/**
	 * 数据解密
	 * @param context    上下文
	 * @param certUuid   证书UUID
	 * @param inData   加密data
	 * @param callback
	 * @throws JSONException
	 */
	public static void decryptSm2CertData(Context context, String certUuid,String inData,RequestCallBack callback)throws JSONException{
		// Unlike CertApi.decryptSm2Cert, this always uses the v1 path, sends no voucherId or
		// length field, and posts plain JSON without the wrapped payload.
		String url = ApiConfig.baseUrl +decryptionSm2CertPath;
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("certUuid", certUuid);
		jsonObject.put("inData", inData);

		HttpClient.getInstance().postJson(context,url, "", jsonObject, callback);
	}


	/**
	 * SM2Hash签署
	 * @param context
	 * @param certUuid
	 * @param dataBase64
	 * @param callback
	 * @throws JSONException
	 */
	public static void sm2CalculateA1(Context context,String certUuid,String dataBase64,RequestCallBack callback) throws JSONException {
		// The data is expected already Base64-encoded; certUuid and dataBase64 are the whole body.
		String url = ApiConfig.baseUrl + sm2CalculateA1Path;
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("certUuid", certUuid);
		jsonObject.put("dataBase64", dataBase64);
		HttpClient.getInstance().postJson(context,url, "", jsonObject, callback);
	}

	/**
	 * sm2CalculateA2
	 * @param certUuid
	 * @param signNo
	 * @param alpha
	 * @param beta
	 * @param callback
	 * @throws JSONException
	 */
	public static void sm2CalculateA2(Context context,String certUuid,String signNo,String alpha,String beta,RequestCallBack callback) throws JSONException {
		String url = ApiConfig.baseUrl + sm2CalculateA2Path;
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("certUuid", certUuid);
		jsonObject.put("signNo", signNo);
		// The alpha and beta arguments are sent under the keys ralpha and ds1, so the Java
		// parameter names do not match the wire names.
		jsonObject.put("ralpha", alpha);
		jsonObject.put("ds1", beta);
		HttpClient.getInstance().postJson(context,url, "", jsonObject, callback);
	}

	/**
	 * SM2获取pkcs7包结构接口
	 * @param certuuid 证书uuid
	 * @param signature  第一块数据
	 * @param signNo  第2块数据
	 * @throws JSONException
	 */
	public static void getPkcs7Sm2Data(Context context, String certuuid,String signature,String signNo, RequestCallBack callback) throws JSONException {
		// signNo is sent as a string, matching the string index scheme used by getSignHashDatas.
		String url = ApiConfig.baseUrl + getPkcs7Sm2DataPath;
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("certuuid", certuuid);
		jsonObject.put("signature",signature);
		jsonObject.put("signNo", signNo);
		HttpClient.getInstance().postJson(context,url, "", jsonObject, callback);
	}


	/**
	 * Login variant of sm2CalculateA1: it adds SdkManager's voucherId and the login identify uuid
	 * to the same certUuid and dataBase64 fields.
	 */
	public static void caSdkSm2CalculateA1(Context context,String certUuid,String dataBase64,String loginIdentifyUuid, RequestCallBack callback) throws JSONException {
		String url = ApiConfig.baseUrl + caSdkSm2CalculateA1Path;
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("voucherId", SdkManager.voucherId);
		jsonObject.put("dataBase64", dataBase64);
		jsonObject.put("certUuid", certUuid);
		jsonObject.put("loginIdentifyUuid", loginIdentifyUuid);
		HttpClient.getInstance().postJson(context,url, "", jsonObject, callback);
	}
	/**
	 * Maps alpha and beta to ralpha and ds1 as sm2CalculateA2 does, but posts to the v2 login
	 * path; no voucherId is added.
	 */
	public static void caSdkSm2CalculateA2(Context context,String certUuid,String signNo,String alpha,String beta,RequestCallBack callback) throws JSONException {
		String url = ApiConfig.baseUrl + caSdkSm2CalculateA2Path;
		JSONObject jsonObject = new JSONObject();

		jsonObject.put("ralpha", alpha);
		jsonObject.put("ds1", beta);
		jsonObject.put("certUuid", certUuid);
		jsonObject.put("signNo", signNo);
		HttpClient.getInstance().postJson(context,url, "", jsonObject, callback);
	}
	/**
	 * SM2校验
	 * @param context
	 * @param signValue
	 * @param callback
	 * @throws JSONException
	 */
	public static void caSdkSignCheck(Context context,String signValue,String loginIdentifyUuid, String signNo,RequestCallBack callback) throws JSONException {
		// The signature travels under signValueBase64, and signNo and loginIdentifyUuid tie the
		// check to the earlier login signing calls that used the same values.
		String url = ApiConfig.baseUrl + caSdkSignCheckPath;
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("voucherId", SdkManager.voucherId);
		jsonObject.put("signValueBase64", signValue);
		jsonObject.put("loginIdentifyUuid", loginIdentifyUuid);
		jsonObject.put("signNo", signNo);
		HttpClient.getInstance().postJson(context,url,"", jsonObject,callback);
	}

}
