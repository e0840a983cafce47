package ca;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInfoGeneratorBuilder;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithID;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;
import org.bouncycastle.operator.bc.BcDigestCalculatorProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.util.BigIntegers;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the CA server the signing SDK talks to (the real one can't be had): answers the
 * SDK's calls at its baseUrl from what they carry, on 127.0.0.1 and a free port. It keeps per
 * voucher the person, the SMS codes, the certificates (made here, real X.509 under its own CA key:
 * RSA for the device's RSA keys; SM2 two-party keys with the device's share, each with an SM2
 * encryption key in an envelope), the serials to sign and the signatures, which it verifies before
 * it accepts or packs them (PKCS#7). Answers are {code, message, data}, code 0 for success.
 * Its seed.json holds the app registered with it and the real-name records of the clinic's seed accounts.
 * The clinic server stand-in starts it and registers its signing jobs (serial).
 */
public class CaServer {
    static final X9ECParameters SM2 = GMNamedCurves.getByName("sm2p256v1");
    static final ECDomainParameters DOMAIN = new ECDomainParameters(SM2.getCurve(), SM2.getG(), SM2.getN());
    static final BigInteger N = SM2.getN();
    private static final byte[] SM2_ID = "1234567812345678".getBytes(StandardCharsets.US_ASCII);

    /** A person of the CA: the voucher, its identity and real-name state, its certificates. */
    public static class Person {
        public final String voucherId = "V" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        public String bizNo;
        public String phoneNo;
        public String name;
        public String idNo;
        public int realAuth;
        public int authLevel = 1;
        public String smsCode;
        String smsUuid;
        String smsValidUuid;
        boolean agreed;
        String pictureRead;
        public final Map<Integer, Cert> certs = new LinkedHashMap<>();
    }

    /** A certificate: its key (RSA public key, or the SM2 point and the server's share d2). */
    public static class Cert {
        public final String uuid = UUID.randomUUID().toString();
        public final Person person;
        public PublicKey rsaKey;
        ECPoint sm2Key;
        BigInteger d2;
        byte[] envelope;
        String keyId;
        public byte[] der;
        byte[] encDer;

        Cert(Person person) {
            this.person = person;
        }
    }

    private final String appId;
    private final String appSecret;
    private final MockWebServer server = new MockWebServer();
    private final KeyPair caKey;
    private final SecureRandom random = new SecureRandom();
    public int checkPinProtocol;
    public final List<Person> persons = new ArrayList<>();
    /** Serials to sign: serial -> file id -> hash; signatures accepted: serial -> file id -> signature. */
    public final Map<String, Map<String, String>> serials = new LinkedHashMap<>();
    public final Map<String, Map<String, String>> signed = new LinkedHashMap<>();
    public final Map<String, String> loginTasks = new LinkedHashMap<>();
    private final Map<String, String[]> sessions = new LinkedHashMap<>();
    private long protocolId = 1;

    /** The CA's own records: the app registered with it and the persons it knows (the clinic's seed accounts). */
    private static final String SEED = "stubs/server/ca/seed.json";

    /** The CA server with the app and the persons of its seed. */
    public CaServer() throws Exception {
        this(seed().getString("appId"), seed().getString("appSecret"));
        reset();
    }

    public CaServer(String appId, String appSecret) throws Exception {
        this.appId = appId;
        this.appSecret = appSecret;
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        // The CA key is a new RSA-2048 pair for each instance, so certificates from one instance
        // do not chain to the CA certificate of another.
        caKey = generator.generateKeyPair();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    String path = request.getPath().substring(1);
                    String text = request.getBody().readUtf8();
                    JSONObject body = text.startsWith("{") ? new JSONObject(text) : new JSONObject();
                    if (body.has("content") && body.has("nonce")) body = open(body);
                    return answer(path, body);
                } catch (Exception e) {
                    return reply(10000, String.valueOf(e), null);
                }
            }
        });
    }

    public String start() throws Exception {
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        return server.url("/").toString();
    }

    public void shutdown() throws Exception {
        server.shutdown();
    }

    private static JSONObject seed() throws Exception {
        return new JSONObject(new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(SEED)), StandardCharsets.UTF_8));
    }

    /** Forgets the persons, serials and signatures, and knows the seed's persons again with their real-name records. */
    public void reset() throws Exception {
        persons.clear();
        serials.clear();
        signed.clear();
        JSONArray seeded = seed().getJSONArray("persons");
        for (int i = 0; i < seeded.length(); i++) {
            JSONObject s = seeded.getJSONObject(i);
            Person person = person(s.getString("bizNo"));
            person.phoneNo = s.getString("phoneNo");
            person.name = s.getString("name");
            person.idNo = s.getString("idNo");
            person.realAuth = s.getInt("realAuth");
        }
    }

    /** A signing job of the clinic's server: a new serial holding the hash of a document, for the person to sign. */
    public String serial(String bizNo, String phoneNo, String hash) {
        Person person = person(bizNo);
        person.phoneNo = phoneNo;
        String serial = "S" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        Map<String, String> files = new LinkedHashMap<>();
        files.put("voucherId", person.voucherId);
        files.put(serial + "-1", hash);
        serials.put(serial, files);
        return serial;
    }

    public Person person(String bizNo) {
        for (Person p : persons) if (bizNo.equals(p.bizNo)) return p;
        Person p = new Person();
        p.bizNo = bizNo;
        persons.add(p);
        return p;
    }

    Person byVoucher(String voucherId) {
        for (Person p : persons) if (p.voucherId.equals(voucherId)) return p;
        throw new IllegalArgumentException("unknown voucher " + voucherId);
    }

    Cert byUuid(String uuid) {
        for (Person p : persons) for (Cert c : p.certs.values()) if (c.uuid.equals(uuid)) return c;
        throw new IllegalArgumentException("unknown certificate " + uuid);
    }

    private MockResponse answer(String path, JSONObject b) throws Exception {
        String p = path.substring(path.lastIndexOf("api/") < 0 ? 0 : path.lastIndexOf("api/"));
        switch (p) {
            case "api/v1/sdkAuth/login":
                if (!appId.equals(b.optString("appId"))) return reply(10001, "app not registered", null);
                return ok(new JSONObject().put("data", encrypt(new JSONObject().put("checkPinProtocol", checkPinProtocol).toString())));
            case "api/v1/cert/prepareWithBizNo": {
                Person person = person(b.getString("bizNo"));
                if (b.has("phoneNo")) person.phoneNo = b.getString("phoneNo");
                return ok(new JSONObject().put("voucherId", person.voucherId));
            }
            case "api/v1/cert/getVoucherId":
                for (Person person : persons) if (b.getString("phoneNo").equals(person.phoneNo)) return ok(new JSONObject().put("voucherId", person.voucherId));
                return reply(10008, "no voucher for this phone", null);
            case "api/v1/cert/getAuthInfo": {
                Person person = byVoucher(b.getString("voucherId"));
                return ok(new JSONObject().put("realAuth", person.realAuth).put("authLevel", person.authLevel)
                        .put("personName", person.name).put("idNo", person.idNo));
            }
            case "api/v1/cert/getCertInfo": {
                Person person = byVoucher(b.getString("voucherId"));
                Cert cert = person.certs.get(b.optInt("certType"));
                if (person.realAuth == 0) return reply(206003, "未实名认证", null);
                if (cert == null && b.optInt("checkPinProtocol") == 1 && !person.agreed) return reply(710002, "请先签署免PIN协议", null);
                return cert == null ? reply(200005, "没有可用证书", null) : ok(model(cert));
            }
            case "api/v1/cert/issueCertSMSCode":
            case "api/v1/certOrg/issueOrgCertSMSCode": {
                Person person = byVoucher(b.getString("voucherId"));
                // The code is only kept on the person and sent nowhere, so a test reads it from
                // smsCode; a real issuer delivers it to the phone by SMS.
                person.smsCode = String.format("%06d", random.nextInt(1000000));
                person.smsUuid = UUID.randomUUID().toString();
                return ok(new JSONObject().put("uuid", person.smsUuid));
            }
            case "api/v1/cert/validatorSMSCodePartner":
            case "api/v1/certOrg/validatorOrgSMSCode": {
                Person person = byVoucher(b.getString("voucherId"));
                if (person.smsUuid == null || !person.smsUuid.equals(b.optString("uuid")) || !b.optString("code").equals(person.smsCode)) {
                    return reply(20301, "验证码错误", null);
                }
                person.smsUuid = null;
                person.smsValidUuid = UUID.randomUUID().toString();
                return ok(new JSONObject().put("smsCodeValidUuid", person.smsValidUuid));
            }
            case "api/v1/cert/issueCertPartner":
            case "api/v1/cert/issueCert": {
                Person person = byVoucher(b.getString("voucherId"));
                if (p.endsWith("Partner") && !smsChecked(person, b)) return reply(20302, "短信验证未通过", null);
                Cert cert = new Cert(person);
                byte[] spki = Base64.getDecoder().decode(b.getString("publicKey"));
                cert.rsaKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(spki));
                cert.keyId = hex(MessageDigest.getInstance("SHA-1").digest(spki));
                cert.der = certificate(person, SubjectPublicKeyInfo.getInstance(spki));
                person.certs.put(0, cert);
                return ok(new JSONObject().put("uuid", cert.uuid));
            }
            case "api/v1/cert/issueSM2PersonalCert":
            case "api/v2/certGrAutoCycle/issueSM2PersonalCert":
            case "api/v2/certCorpSm2Gr/issueSM2PersonalCert":
            case "api/v2/certJg/issueSM2PersonalCert": {
                Person person = byVoucher(b.getString("voucherId"));
                if (p.startsWith("api/v1") && !smsChecked(person, b)) return reply(20302, "短信验证未通过", null);
                return ok(model(sm2Cert(person, b.has("publicKeySegB") ? b.getString("publicKeySegB") : b.getString("publicKey"), b.getString("keyId"))));
            }
            case "api/v1/decryption/SM2Cert":
            case "api/v2/decryption/SM2Cert": {
                Cert cert = byUuid(b.getString("certUuid"));
                byte[] in = Base64.getDecoder().decode(b.getString("inData"));
                if (b.has("voucherId")) return ok(Base64.getEncoder().encodeToString(serverPart(cert, Arrays.copyOfRange(in, 1, 65))));
                byte[] part = serverPart(cert, Arrays.copyOf(cert.envelope, 64));
                byte[] all = Arrays.copyOf(part, 64 + cert.envelope.length);
                System.arraycopy(cert.envelope, 0, all, 64, cert.envelope.length);
                return ok(Base64.getEncoder().encodeToString(all));
            }
            case "api/v1/protocol/getProtocol":
                return ok(new JSONObject().put("id", protocolId).put("contentUrl", "about:blank"));
            case "api/v1/protocol/getSignHash": {
                Person person = byVoucher(b.getString("voucherId"));
                String hash = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(("protocol" + b.getLong("protocolId")).getBytes()));
                sessions.put(person.voucherId, new String[]{hash});
                return ok(new JSONObject().put("uuid", UUID.randomUUID().toString()).put("certUuid", person.certs.get(0).uuid).put("signHash", hash));
            }
            case "api/v1/protocol/protocolSign": {
                Person person = byVoucher(b.getString("voucherId"));
                if (!verify(person.certs.get(0), sessions.get(person.voucherId)[0], b.getString("signature"))) return reply(20402, "签名验证失败", null);
                person.agreed = b.getInt("result") == 1;
                return ok(null);
            }
            case "api/v1/filesign/checkPerson": {
                Map<String, String> files = serials.get(b.getString("signSerial"));
                return files == null ? reply(20401, "流水号不存在", null) : ok(null);
            }
            case "api/v1/filesign/checkSignSerial":
            case "api/v1/gwManyFileSign/claim": {
                String serial = b.getString("signSerial");
                Cert cert = byVoucher(serials.get(serial).get("voucherId")).certs.get(0);
                JSONArray files = new JSONArray();
                for (Map.Entry<String, String> f : serials.get(serial).entrySet()) {
                    if (!f.getKey().equals("voucherId")) files.put(new JSONObject().put("id", f.getKey()).put("hash", f.getValue()).put("signHash", f.getValue()));
                }
                if (p.endsWith("claim")) {
                    return ok(new JSONObject().put("protocolStatus", checkPinProtocol == 0 ? 2 : 1).put("manyFileSignInfo",
                            new JSONObject().put("signCertUuid", cert.uuid).put("signCertId", cert.keyId).put("fileDetailTransfers", files)));
                }
                return ok(new JSONObject().put("result", 1).put("certType", "RSA").put("docVersion", 0).put("signCertUuid", cert.uuid)
                        .put("signCertId", cert.keyId).put("protocolStatus", checkPinProtocol == 0 ? 2 : 1).put("fileSignHashTransferList", files));
            }
            case "api/v1/filesign/signFiles":
            case "api/v1/gwManyFileSign/approve": {
                String serial = b.getString("signSerial");
                Map<String, String> files = serials.get(serial);
                Cert cert = byVoucher(files.get("voucherId")).certs.get(0);
                JSONArray list = new JSONArray(b.has("fileHashList") ? b.getString("fileHashList") : b.getString("signValueInfos"));
                Map<String, String> accepted = new LinkedHashMap<>();
                for (int i = 0; i < list.length(); i++) {
                    JSONObject s = list.getJSONObject(i);
                    if (!verify(cert, files.get(s.getString("id")), s.getString("signature"))) return reply(20402, "签名验证失败", null);
                    accepted.put(s.getString("id"), s.getString("signature"));
                }
                signed.put(serial, accepted);
                return ok(null);
            }
            case "api/v1/p7/getPkcs7data":
                return ok(new JSONObject().put("pkcs7data", p7(byUuid(b.getString("certuuid")), b.getString("summary"), b.getString("signature"))));
            case "api/v1/p7/packagePkcs7datas": {
                Cert cert = byUuid(b.getString("certuuid"));
                JSONArray list = new JSONArray(b.getString("signDataList"));
                JSONArray p7s = new JSONArray();
                for (int i = 0; i < list.length(); i++) {
                    JSONObject s = list.getJSONObject(i);
                    p7s.put(new JSONObject().put("signNo", s.getString("id")).put("p7", p7(cert, s.getString("summary"), s.getString("signature"))));
                }
                return ok(p7s);
            }
            case "api/v1/asn1/getSignHashDatas": {
                JSONArray hashes = new JSONArray(b.getString("hashes"));
                JSONArray packs = new JSONArray();
                for (int i = 0; i < hashes.length(); i++) {
                    ASN1EncodableVector attributes = new ASN1EncodableVector();
                    attributes.add(new Attribute(CMSAttributes.contentType, new DERSet(PKCSObjectIdentifiers.data)));
                    attributes.add(new Attribute(CMSAttributes.messageDigest, new DERSet(new DEROctetString(
                            MessageDigest.getInstance("SHA-256").digest(Base64.getDecoder().decode(hashes.getJSONObject(i).getString("hash")))))));
                    packs.put(new JSONObject().put("asn1Pack", Base64.getEncoder().encodeToString(new DERSet(attributes).getEncoded("DER"))));
                }
                return ok(packs);
            }
            case "api/v1/caSdkLogin/claimRmTask": {
                String task = b.getString("claimTaskId");
                Cert cert = byVoucher(b.getString("voucherId")).certs.get(0);
                if (!loginTasks.containsKey(task)) return reply(20501, "任务不存在", null);
                return ok(new JSONObject().put("confirmMsg", "确认登录？").put("signInfo",
                        new JSONObject().put("id", task).put("signHash", loginTasks.get(task)).put("signCertUuid", cert.uuid)));
            }
            case "api/v1/caSdkLogin/signRmCheck": {
                String task = b.getString("signTaskId");
                Cert cert = byVoucher(b.getString("voucherId")).certs.get(0);
                if (b.getInt("result") == 1 && !verify(cert, loginTasks.get(task), b.optString("signValueBase64"))) return reply(20402, "签名验证失败", null);
                return ok(new JSONObject().put("signInfo", new JSONObject().put("id", task).put("signHash", loginTasks.remove(task)).put("signCertUuid", cert.uuid)));
            }
            case "api/v1/hashSign/getPdfHashById": {
                String session = UUID.randomUUID().toString();
                // No PDF is opened: the hash covers only the pdfId, signPosition and stampImg
                // strings, unlike a real digest of the document's bytes.
                String hash = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256")
                        .digest((b.getString("pdfId") + b.optString("signPosition") + b.optString("stampImg")).getBytes(StandardCharsets.UTF_8)));
                sessions.put(session, new String[]{hash, b.getString("signCert")});
                return ok(new JSONObject().put("sessionId", session).put("signHash", hash));
            }
            case "api/v1/hashSign/signFromHash": {
                String[] session = sessions.remove(b.getString("sessionId"));
                Signature s = Signature.getInstance("SHA256withRSA");
                s.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(
                        new X509CertificateHolder(Base64.getDecoder().decode(session[1])).getSubjectPublicKeyInfo().getEncoded())));
                s.update(session[0].getBytes(StandardCharsets.UTF_8));
                if (!s.verify(Base64.getDecoder().decode(b.getString("signValue")))) return reply(20402, "签名验证失败", null);
                signed.put(b.getString("sessionId"), java.util.Collections.singletonMap(b.getString("hash"), b.getString("signValue")));
                return ok(null);
            }
            case "api/v1/p7/sm2CalculateA1": {
                Cert cert = byUuid(b.getString("certUuid"));
                byte[] m = Base64.getDecoder().decode(b.getString("dataBase64"));
                byte[] e = sm3(z(cert.sm2Key), m);
                String signNo = UUID.randomUUID().toString();
                sessions.put(signNo, new String[]{cert.uuid, b.getString("dataBase64"), Base64.getEncoder().encodeToString(e)});
                return ok(new JSONObject().put("signNo", signNo).put("signFileHashes", new JSONArray().put(
                        new JSONObject().put("signHash", Base64.getEncoder().encodeToString(e)).put("r1", "").put("r2", ""))));
            }
            case "api/v1/p7/sm2CalculateA2": {
                String[] session = sessions.get(b.getString("signNo"));
                Cert cert = byUuid(session[0]);
                if (!session[2].equals(b.getString("ralpha"))) return reply(20403, "签名会话不符", null);
                byte[] q1 = Base64.getDecoder().decode(b.getString("ds1"));
                BigInteger e = new BigInteger(1, Base64.getDecoder().decode(session[2]));
                BigInteger k2 = nonce(), k3 = nonce(), r;
                do {
                    ECPoint kp = point(q1).multiply(k3).add(SM2.getG().multiply(k2)).normalize();
                    r = e.add(kp.getAffineXCoord().toBigInteger()).mod(N);
                } while (r.signum() == 0);
                byte[] s1 = Arrays.copyOf(BigIntegers.asUnsignedByteArray(32, r), 64);
                System.arraycopy(BigIntegers.asUnsignedByteArray(32, cert.d2.multiply(k3).mod(N)), 0, s1, 32, 32);
                return ok(new JSONObject().put("s1", Base64.getEncoder().encodeToString(s1))
                        .put("s2", Base64.getEncoder().encodeToString(BigIntegers.asUnsignedByteArray(32, cert.d2.multiply(r.add(k2)).mod(N)))));
            }
            case "api/v1/p7/getPkcs7Sm2data": {
                String[] session = sessions.remove(b.getString("signNo"));
                Cert cert = byUuid(b.getString("certuuid"));
                byte[] sig = Base64.getDecoder().decode(b.getString("signature"));
                byte[] der = new DERSequence(new ASN1Integer[]{new ASN1Integer(new BigInteger(1, Arrays.copyOf(sig, 32))),
                        new ASN1Integer(new BigInteger(1, Arrays.copyOfRange(sig, 32, 64)))}).getEncoded();
                byte[] m = Base64.getDecoder().decode(session[1]);
                SM2Signer verifier = new SM2Signer();
                verifier.init(false, new ParametersWithID(new ECPublicKeyParameters(cert.sm2Key, DOMAIN), SM2_ID));
                verifier.update(m, 0, m.length);
                if (!verifier.verifySignature(der)) return reply(20402, "签名验证失败", null);
                return ok(new JSONObject().put("pkcs7data", pack(cert, m, der, GMObjectIdentifiers.sm2sign_with_sm3)));
            }
            case "api/v1/identifypartner/ocr4ID":
            case "api/v1/identifypartnerOrg/ocr4ID": {
                Person person = byVoucher(b.getString("voucherId"));
                // No picture is read: any non-empty identyId returns the name and ID number
                // already on record, and a person with no name on record is never recognised,
                // whereas real OCR reads these off the card image.
                if (b.optString("identyId").isEmpty() || person.name == null) return reply(20601, "未能识别证件", null);
                if (b.getInt("type") == 0) person.pictureRead = person.name;
                return ok(new JSONObject().put("name", person.name).put("idNo", person.idNo));
            }
            case "api/v1/identify/ocr4ID": {
                Person person = byVoucher(b.getString("voucherId"));
                // Answers from the record alone, once a partner OCR of type 0 has run for this
                // voucher, without looking at any image.
                if (person.pictureRead == null) return reply(20601, "未能识别证件", null);
                return ok(new JSONObject().put("name", person.name).put("idNo", person.idNo));
            }
            case "api/v1/identifypartner/comparisonID":
            case "api/v1/identify/comparisonID": {
                Person person = byVoucher(b.getString("voucherId"));
                boolean same = b.optString("name").equals(person.name) && b.optString("certId").equals(person.idNo);
                if (same) person.realAuth = 1;
                return same ? ok(new JSONObject().put("verifyResult", "1")) : reply(207101, "身份信息不一致", new JSONObject().put("verifyResult", "0"));
            }
            case "api/v1/facePlug/checkPerson":
            case "api/v1/faceplus/livingDetect": {
                Person person = byVoucher(b.getString("voucherId"));
                // Neither path compares a face: checkPerson passes whenever a name is on record,
                // and livingDetect checks only name and ID number plus that a second image string
                // is non-empty, unlike a real liveness and face match.
                boolean same = p.endsWith("checkPerson") ? person.name != null
                        : b.optString("name").equals(person.name) && b.optString("certId").equals(person.idNo) && !b.getJSONArray("images").optString(1).isEmpty();
                if (same && p.endsWith("checkPerson")) person.realAuth = 1;
                return ok(new JSONObject().put("matchResult", same ? 1 : 0).put("msg", same ? "比对通过" : "比对未通过")
                        .put("storeUuid", same ? UUID.randomUUID().toString() : ""));
            }
            // The video and the error log are acknowledged and dropped, with nothing stored.
            case "api/v1/facePlug/storeVideo":
            case "api/v1/sysErrorLog/pushErroLog":
                return ok(null);
            case "api/v1/webankpartner/loginSign":
            case "api/v1/sdkvivo/loginSignbyvoucherId": {
                Person person = byVoucher(b.getString("voucherId"));
                String nonce = UUID.randomUUID().toString().replace("-", "");
                sessions.put(person.voucherId + "/face", new String[]{nonce});
                return ok(new JSONObject().put("appId", appId).put("version", "1.0.0").put("nonceStr", nonce).put("userId", person.voucherId)
                        .put("sign", hex(MessageDigest.getInstance("SHA-256").digest((appSecret + person.voucherId + nonce).getBytes()))));
            }
            case "api/v1/webankpartner/checkSign":
            case "api/v1/sdkvivo/checkSign":
                // No signature is verified: checkStatus 1 with any non-empty sign gives
                // checkResult "0", where the real check validates the face-verification result's
                // sign.
                return ok(new JSONObject().put("checkResult", b.optInt("checkStatus") == 1 && !b.optString("sign").isEmpty() ? "0" : "1"));
            default:
                return new MockResponse().setResponseCode(404).setBody("{}");
        }
    }

    private boolean smsChecked(Person person, JSONObject b) {
        boolean valid = person.smsValidUuid != null && person.smsValidUuid.equals(b.optString("smsCodeValidUuid"));
        person.smsValidUuid = null;
        return valid;
    }

    /** A two-party SM2 certificate: P = d2^-1 * P1 - G, with an SM2 encryption key in an envelope to P. */
    private Cert sm2Cert(Person person, String share, String keyId) throws Exception {
        Cert cert = new Cert(person);
        cert.keyId = keyId;
        cert.d2 = nonce();
        cert.sm2Key = point(Arrays.copyOfRange(Base64.getDecoder().decode(share), 1, 65)).multiply(cert.d2.modInverse(N)).subtract(SM2.getG()).normalize();
        cert.der = certificate(person, sm2Info(cert.sm2Key));
        BigInteger de = nonce();
        cert.encDer = certificate(person, sm2Info(SM2.getG().multiply(de).normalize()));
        byte[] key = new byte[16];
        random.nextBytes(key);
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C2C3);
        engine.init(true, new ParametersWithRandom(new ECPublicKeyParameters(cert.sm2Key, DOMAIN), random));
        byte[] c = engine.processBlock(key, 0, 16);
        byte[] d = BigIntegers.asUnsignedByteArray(32, de);
        SM4Engine sm4 = new SM4Engine();
        sm4.init(true, new KeyParameter(key));
        for (int i = 0; i < 32; i += 16) sm4.processBlock(d, i, d, i);
        cert.envelope = Arrays.copyOfRange(c, 1, 113 + 32);
        System.arraycopy(d, 0, cert.envelope, 112, 32);
        person.certs.put(1, cert);
        return cert;
    }

    /** The server's part of an SM2 decryption with P: d2^-1 * C1. */
    private byte[] serverPart(Cert cert, byte[] c1) {
        ECPoint t = point(c1).multiply(cert.d2.modInverse(N)).normalize();
        return Arrays.copyOfRange(t.getEncoded(false), 1, 65);
    }

    private JSONObject model(Cert cert) throws Exception {
        JSONObject m = new JSONObject().put("uuid", cert.uuid).put("keyId", cert.keyId).put("keytype", cert.sm2Key == null ? "RSA" : "SM2")
                .put("signCert", Base64.getEncoder().encodeToString(cert.der));
        if (cert.envelope != null) {
            m.put("encryptCert", Base64.getEncoder().encodeToString(cert.encDer)).put("cryptPrivKey", Base64.getEncoder().encodeToString(cert.envelope))
                    .put("encryptCertSerial", new X509CertificateHolder(cert.encDer).getSerialNumber().toString(16));
        }
        return m;
    }

    private byte[] certificate(Person person, SubjectPublicKeyInfo key) throws Exception {
        Date now = new Date();
        // Each certificate is signed by this instance's own key under a fixed issuer name and is
        // valid for 365 days, so nothing that trusts only a real CA root will accept it.
        X509v3CertificateBuilder builder = new X509v3CertificateBuilder(new X500Name("CN=CA stand-in"), new BigInteger(64, random),
                now, new Date(now.getTime() + 365L * 86400000), new X500Name("CN=" + (person.name == null ? person.bizNo : person.name)), key);
        return builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(caKey.getPrivate())).getEncoded();
    }

    public X509CertificateHolder caCertificate() throws Exception {
        return new X509CertificateHolder(certificate(new Person(), SubjectPublicKeyInfo.getInstance(caKey.getPublic().getEncoded())));
    }

    private static SubjectPublicKeyInfo sm2Info(ECPoint p) {
        return new SubjectPublicKeyInfo(new AlgorithmIdentifier(X9ObjectIdentifiers.id_ecPublicKey, GMObjectIdentifiers.sm2p256v1), p.getEncoded(false));
    }

    private boolean verify(Cert cert, String text, String signature) throws Exception {
        if (text == null || signature == null || signature.isEmpty()) return false;
        Signature s = Signature.getInstance("SHA256withRSA");
        s.initVerify(cert.rsaKey);
        s.update(text.getBytes(StandardCharsets.UTF_8));
        return s.verify(Base64.getDecoder().decode(signature));
    }

    /** A PKCS#7 of text signed on the device with the certificate's RSA key, once the signature verifies. */
    private String p7(Cert cert, String text, String signature) throws Exception {
        if (!verify(cert, text, signature)) throw new IllegalArgumentException("signature does not verify");
        return pack(cert, text.getBytes(StandardCharsets.UTF_8), Base64.getDecoder().decode(signature), PKCSObjectIdentifiers.sha256WithRSAEncryption);
    }

    private String pack(Cert cert, byte[] content, final byte[] signature, final org.bouncycastle.asn1.ASN1ObjectIdentifier algorithm) throws Exception {
        ContentSigner signer = new ContentSigner() {
            private final ByteArrayOutputStream out = new ByteArrayOutputStream();

            public AlgorithmIdentifier getAlgorithmIdentifier() {
                return new AlgorithmIdentifier(algorithm);
            }

            public OutputStream getOutputStream() {
                return out;
            }

            public byte[] getSignature() {
                return signature;
            }
        };
        CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
        generator.addSignerInfoGenerator(new SignerInfoGeneratorBuilder(new BcDigestCalculatorProvider()).setDirectSignature(true)
                .build(signer, new X509CertificateHolder(cert.der)));
        generator.addCertificate(new X509CertificateHolder(cert.der));
        return Base64.getEncoder().encodeToString(generator.generate(new CMSProcessableByteArray(content), true).getEncoded());
    }

    private static byte[] z(ECPoint p) {
        byte[] entl = {(byte) (SM2_ID.length * 8 >> 8), (byte) (SM2_ID.length * 8)};
        return sm3(entl, SM2_ID, BigIntegers.asUnsignedByteArray(32, SM2.getCurve().getA().toBigInteger()),
                BigIntegers.asUnsignedByteArray(32, SM2.getCurve().getB().toBigInteger()),
                BigIntegers.asUnsignedByteArray(32, SM2.getG().getAffineXCoord().toBigInteger()),
                BigIntegers.asUnsignedByteArray(32, SM2.getG().getAffineYCoord().toBigInteger()),
                BigIntegers.asUnsignedByteArray(32, p.getAffineXCoord().toBigInteger()),
                BigIntegers.asUnsignedByteArray(32, p.getAffineYCoord().toBigInteger()));
    }

    static byte[] sm3(byte[]... parts) {
        SM3Digest sm3 = new SM3Digest();
        for (byte[] part : parts) sm3.update(part, 0, part.length);
        byte[] out = new byte[32];
        sm3.doFinal(out, 0);
        return out;
    }

    private BigInteger nonce() {
        return BigIntegers.createRandomInRange(BigInteger.ONE, N.subtract(BigInteger.ONE), random);
    }

    static ECPoint point(byte[] xy) {
        byte[] encoded = new byte[65];
        encoded[0] = 4;
        System.arraycopy(xy, 0, encoded, 1, 64);
        return SM2.getCurve().decodePoint(encoded);
    }

    /** The app channel: AES-128/CBC under SHA-256(appSecret + key), Base64(iv + ciphertext). */
    private String encrypt(String text) throws Exception {
        byte[] iv = new byte[16];
        random.nextBytes(iv);
        byte[] enc = cipher(Cipher.ENCRYPT_MODE, "", iv).doFinal(text.getBytes(StandardCharsets.UTF_8));
        byte[] all = Arrays.copyOf(iv, 16 + enc.length);
        System.arraycopy(enc, 0, all, 16, enc.length);
        return Base64.getEncoder().encodeToString(all);
    }

    private JSONObject open(JSONObject envelope) throws Exception {
        if (!appId.equals(envelope.optString("appId"))) throw new IllegalArgumentException("app not registered");
        byte[] all = Base64.getDecoder().decode(envelope.getString("content"));
        byte[] json = cipher(Cipher.DECRYPT_MODE, envelope.getString("nonce"), Arrays.copyOf(all, 16)).doFinal(all, 16, all.length - 16);
        return new JSONObject(new String(Base64.getDecoder().decode(new String(json, StandardCharsets.UTF_8)), StandardCharsets.UTF_8));
    }

    private Cipher cipher(int mode, String key, byte[] iv) throws Exception {
        byte[] k = MessageDigest.getInstance("SHA-256").digest((appSecret + key).getBytes(StandardCharsets.UTF_8));
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(k, 0, 16, "AES"), new IvParameterSpec(iv));
        return c;
    }

    private static MockResponse ok(Object data) {
        return reply(0, "ok", data);
    }

    private static MockResponse reply(int code, String message, Object data) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code).put("message", message).put("data", data == null ? JSONObject.NULL : data);
        } catch (Exception ignored) {
        }
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(json.toString());
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
