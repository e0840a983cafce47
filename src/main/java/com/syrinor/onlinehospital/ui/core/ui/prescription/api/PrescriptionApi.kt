/*
 * Builds and sends the app's prescription, diagnosis and drug-lookup requests as HTTP POSTs. Each
 * method joins Global.baseUrl with a fixed path, fills a new HashMap of string parameters, and
 * hands both, with the caller's callback, to Network. Four Network entry points are used: post and
 * postForm take an XCallBack, postTestGson takes an AbsCallback<*>, and postTestGson2 appears
 * once. No state is kept between calls, so they can be made in any order. Paged calls send the
 * caller's current value with size "20", or current "1" and size "999" for full lookup lists.
 */
package com.syrinor.onlinehospital.ui.core.ui.prescription.api

import com.syrinor.onlinehospital.Global
import com.syrinor.onlinehospital.base.callback.XCallBack
import com.syrinor.onlinehospital.base.net.Network
import com.lzy.okgo.callback.AbsCallback

/**
 * Singleton with no fields; every method returns Unit, so callers see the outcome only through the
 * callback they pass.
 */
object PrescriptionApi {

    /**
     * 查处方feeds流
     */
    fun prescriptionFeeds(type: Int, current: Int, callback: XCallBack) {
        // type picks the list: 0 unaudited, 1 audited, 2 draft. Any other value, for example 3 or
        // -1, falls to else and requests the unaudited page, the same as 0.
        val url = when (type) {
            0 -> Global.baseUrl + "/recipe/recipe/getUnauditedPage"
            1 -> Global.baseUrl + "/recipe/recipe/getAuditedPage"
            2 -> Global.baseUrl + "/recipe/recipe/getDraftPage"
            else -> Global.baseUrl + "/recipe/recipe/getUnauditedPage"
        }
        // current is sent as given, with no range check on zero or negative values.
        val params = HashMap<String, String>()
        params["current"] = current.toString()
        // Page size is fixed at 20 here and in every other paged call that takes current from the
        // caller.
        params["size"] = "20"
        // XCallBack-based methods go through Network.post, while the AbsCallback<*> methods below
        // use postTestGson.
        Network.post(url, params, callback)
    }

    /**
     * 处方详情
     */
    fun getDetail(id: String, callback: XCallBack) {
        // Only the record id is sent; the full prescription arrives in the callback.
        val url = Global.baseUrl + "/recipe/recipe/selectById"
        val params = HashMap<String, String>()
        params["id"] = id
        Network.post(url, params, callback)
    }

    /**
     * 获取历史处方单
     */
    fun getHistoryAuditRecipe(current: Int, callback: AbsCallback<*>) {
        // The star projection lets the caller choose the response type of the AbsCallback it
        // passes.
        val url = Global.baseUrl + "/recipe/recipe/getHistoryAuditRecipe"
        val params = HashMap<String, String>()
        params["current"] = current.toString()
        params["size"] = "20"
        Network.postTestGson(url, params, callback)
    }

    /**
     * 历史处方
     */
    fun getPageByPatientItem(
        current: Int,
        patientItemId: String,
        recipeType: Int,
        callback: AbsCallback<*>
    ) {
        // Same path as the non-empty-id branch of history, but this one also sends recipeType and
        // goes through postTestGson.
        val url = Global.baseUrl + "/recipe/recipe/getPageByPatientItem"
        val params = HashMap<String, String>()
        params["current"] = current.toString()
        params["size"] = "20"
        params["patientItemId"] = patientItemId
        params["recipeType"] = recipeType.toString()
        Network.postTestGson(url, params, callback)
    }

    /**
     * 复制处方
     */
    fun copyRecipe(id: String, patientItemId: String, callback: AbsCallback<*>) {
        // Both ids are required: id names the prescription to copy, and patientItemId is sent
        // alongside it.
        val url = Global.baseUrl + "/recipe/recipe/copyRecipe"
        val params = HashMap<String, String>()
        params["id"] = id
        params["patientItemId"] = patientItemId
        Network.postTestGson(url, params, callback)
    }

    /**
     * 作废
     */
    fun cancelById(id: String, callback: AbsCallback<*>) {
        // Cancelling needs only the prescription id, with no reason field.
        val url = Global.baseUrl + "/recipe/recipe/cancelById"
        val params = HashMap<String, String>()
        params["id"] = id
        Network.postTestGson(url, params, callback)
    }

    /**
     * 撤回
     */
    fun recall(id: String, callback: AbsCallback<*>) {
        // The method is named recall but the path is withdrawById; only the id is sent.
        val url = Global.baseUrl + "/recipe/recipe/withdrawById"
        val params = HashMap<String, String>()
        params["id"] = id
        Network.postTestGson(url, params, callback)
    }

    /**
     * 签章文件查看
     */
    fun getSignedFileInfo(recipeNum: String, callback: XCallBack) {
        // Takes the prescription number (recipeNum), not its id. viewSignedFile sends the same
        // parameter to a different path.
        val url = Global.baseUrl + "/recipe/ca/getSignedFileInfo"
        val params = HashMap<String, String>()
        params["recipeNum"] = recipeNum
        Network.post(url, params, callback)
    }

    /**
     * 签名凭证唯一标识保存
     */
    fun saveVoucherId(voucherId: String, callback: XCallBack) {
        // This path is under /hospital rather than /recipe. Only the voucher id is posted.
        val url = Global.baseUrl + "/hospital/staffCa/saveVoucherId"
        val params = HashMap<String, String>()
        params["voucherId"] = voucherId
        Network.post(url, params, callback)
    }

    /**
     * 开具处方权限判断
     */
    fun prescriptionPermission(inquiryId: String, callback: XCallBack) {
        // The check is keyed by the inquiry id, not by a prescription id.
        val url = Global.baseUrl + "/patient/patientInquiry/canDiagnosticAndPrescribe"
        val params = HashMap<String, String>()
        params["inquiryId"] = inquiryId
        Network.post(url, params, callback)
    }

    /**
     * 准备签名
     */
    fun prepareSign(recipeNum: String, phoneNo: String, imgId: String, callback: XCallBack) {
        // All three strings are sent as given; an empty phoneNo or imgId is posted as an empty
        // value, not left out.
        val url = Global.baseUrl + "/recipe/ca/prepareSign"
        val params = HashMap<String, String>()
        params["recipeNum"] = recipeNum
        params["phoneNo"] = phoneNo
        params["imgId"] = imgId
        Network.post(url, params, callback)
    }

    /**
     * 获取患者信息
     */
    fun patientInfo(id: String, callback: XCallBack) {
        // Patient lookup is by patient item id, sent under the key "id".
        val url = Global.baseUrl + "/patient/patientItem/selectById"
        val params = HashMap<String, String>()
        params["id"] = id
        Network.post(url, params, callback)
    }

    /**
     * 煎法
     */
    fun decoctRegimenMethod(callback: AbsCallback<*>) {
        val url = Global.baseUrl + "/medicineManage/decoctRegimenMethod/selectPage"
        val params = HashMap<String, String>()
        // Requests one page of up to 999 rows and never asks for a second page, so only the first
        // 999 entries can come back.
        params["current"] = "1"
        params["size"] = "999"
        Network.postTestGson(url, params, callback)
    }

    /**
     * 通过询诊单获取处方单
     */
    fun getByInquiryId(inquiryId: String, callback: AbsCallback<*>) {
        // Looks up prescriptions from the inquiry id rather than a prescription id.
        val url = Global.baseUrl + "/recipe/recipe/getByInquiryId"
        val params = HashMap<String, String>()
        params["inquiryId"] = inquiryId
        Network.postTestGson(url, params, callback)
    }

    /**
     * 历史处方
     */
    fun history(id: String, current: Int, callback: XCallBack) {
        // url is a val that each branch below assigns exactly once, which Kotlin accepts because
        // no path reads it before assignment.
        val url: String
        val params = HashMap<String, String>()
        params.clear()
        // Only an exact empty string selects getHistoryPage with paging alone. Any other id, even
        // " ", is sent as patientItemId to getPageByPatientItem.
        if (id == "") {
            url = Global.baseUrl + "/recipe/recipe/getHistoryPage"
            params["current"] = current.toString()
            params["size"] = "20"
            Network.post(url, params, callback)
        } else {
            url = Global.baseUrl + "/recipe/recipe/getPageByPatientItem"
            params["current"] = current.toString()
            params["size"] = "20"
            params["patientItemId"] = id
            Network.post(url, params, callback)
        }
    }

    /**
     * 门诊处方列表
     */
    fun getOutpatientRecipeList(
        cardNum: String,
        current: Int,
        callback: AbsCallback<*>
    ) {
        // The outpatient list is filtered by cardNum, together with the usual paging pair.
        val url = Global.baseUrl + "/recipe/recipe/getOutpatientRecipeList"
        val params = HashMap<String, String>()
        params["current"] = current.toString()
        params["size"] = "20"
        params["cardNum"] = cardNum
        Network.postTestGson(url, params, callback)
    }

    /**
     * 处方审核通过
     */
    fun passRecipeById(id: String, callback: AbsCallback<*>) {
        // Approval sends only the id.
        val url = Global.baseUrl + "/recipe/recipe/passRecipeById"
        val params = HashMap<String, String>()
        params["id"] = id
        Network.postTestGson(url, params, callback)
    }

    /**
     * 处方审核不通过
     */
    fun noPassRecipeById(id: String, auditRes: String, callback: AbsCallback<*>) {
        // Rejection also sends auditRes, the text given as the outcome.
        val url = Global.baseUrl + "/recipe/recipe/noPassRecipeById"
        val params = HashMap<String, String>()
        params["id"] = id
        params["auditRes"] = auditRes
        Network.postTestGson(url, params, callback)
    }

    /**
     * 查处方(审核处方)
     */
    fun getUnAuditedRecipe(recipeType: String?, current: Int, callback: AbsCallback<*>) {
        val url = Global.baseUrl + "/recipe/recipe/getUnAuditedRecipe"
        val params = HashMap<String, String>()
        // A null recipeType leaves the key out of the request entirely, unlike diagnosisDetail,
        // which sends "" for a null id.
        recipeType?.let {
            params["recipeType"] = it
        }
        params["current"] = current.toString()
        params["size"] = "20"
        Network.postTestGson(url, params, callback)
    }

    /**
     * 初步诊断
     */
    fun diagnosis(current: Int, str: String, callback: XCallBack) {
        // str is the search text. Results are paged 20 at a time by current.
        val url = Global.baseUrl + "/hospital/deseaseClassification/selectVOPage"
        val params = HashMap<String, String>()
        params["current"] = current.toString()
        params["size"] = "20"
        params["str"] = str
        Network.post(url, params, callback)
    }

    /**
     * 建议
     */
    fun suggest(current: Int, callback: XCallBack) {
        val url = Global.baseUrl + "/admin/commonResponses/selectPage"
        val params = HashMap<String, String>()
        // type is fixed at "1", the same value suggestInsert sends.
        params["type"] = "1"
        params["current"] = current.toString()
        params["size"] = "20"
        Network.post(url, params, callback)
    }

    /**
     * 药品
     */
    fun medicine(param: String, current: Int, type: String, callback: XCallBack) {
        val url = Global.baseUrl + "/medicineManage/medicine/selectPageForRecipe"
        val params = HashMap<String, String>()
        params["param"] = param
        // recipeType is always "1" here. The caller's type argument goes to drugType instead, and
        // param carries the search text.
        params["recipeType"] = "1"
        params["current"] = current.toString()
        params["size"] = "20"
        params["drugType"] = type
        Network.post(url, params, callback)
    }

    /**
     * 查询库存
     */
    fun queryDrugInventoryInfo(drugId: String, callback: AbsCallback<*>) {
        // Stock is queried per drug id.
        val url = Global.baseUrl + "/medicineManage/medicine/queryDrugInventoryInfo"
        val params = HashMap<String, String>()
        params["drugId"] = drugId
        Network.postTestGson(url, params, callback)
    }

    /**
     * 获取剂量单位
     */
    fun getDrugDoseUnitOptions(drugId: String, callback: AbsCallback<*>) {
        // Dose unit options are queried per drug id.
        val url = Global.baseUrl + "/medicineManage/medicine/getDrugDoseUnitOptions"
        val params = HashMap<String, String>()
        params["drugId"] = drugId
        Network.postTestGson(url, params, callback)
    }

    /**
     * 接口获取特殊用法
     */
    fun specialUsageSelectPage(callback: AbsCallback<*>) {
        val url = Global.baseUrl + "/medicineManage/specialUsage/selectPage"
        val params = HashMap<String, String>()
        // Same single 999-row page as decoctRegimenMethod.
        params["current"] = "1"
        params["size"] = "999"
        Network.postTestGson(url, params, callback)
    }

    /**
     * 字典树查询接口
     */
    fun dictionaryTree(code: String, callback: XCallBack) {
        // code picks the dictionary whose tree is returned.
        val url = Global.baseUrl + "/admin/dict/code/tree"
        val params = HashMap<String, String>()
        params["code"] = code
        Network.post(url, params, callback)
    }

    /**
     * type搜索 0中医疾病1中医症型2西医疾病3西医症型
     */
    fun searchTree(str: String, type: Int, callback: AbsCallback<*>) {
        // Types 0 and 2 share selectZYJB, and 1 and 3 share selectZYZZ. Any other type leaves url
        // as "", which is still passed to postTestGson.
        var url = ""
        when (type) {
            0,2 -> url = Global.baseUrl + "/admin/dict/selectZYJB"
            1,3 -> url = Global.baseUrl + "/admin/dict/selectZYZZ"
        }
        val params = HashMap<String, String>()
        params["str"] = str
        Network.postTestGson(url, params, callback)
    }

    /**
     * 更新状态到审核中
     */
    fun updateStatus2Audit(id: String, callback: AbsCallback<*>) {
        // Only the id is sent to move the prescription's status.
        val url = Global.baseUrl + "/recipe/recipe/updateStatus2Audit"
        val params = HashMap<String, String>()
        params["id"] = id
        Network.postTestGson(url, params, callback)
    }

    /**
     * 签章文件查看
     */
    fun viewSignedFile(recipeNum: String, callback: XCallBack) {
        // Same recipeNum parameter as getSignedFileInfo, but a different path.
        val url = Global.baseUrl + "/recipe/ca/viewSignedFile"
        val params = HashMap<String, String>()
        params["recipeNum"] = recipeNum
        Network.post(url, params, callback)
    }

    /**
     * 保存建议
     */
    fun suggestInsert(name: String, content: String, callback: AbsCallback<*>) {
        // Saves a suggestion under the same type "1" that suggest lists, with name and content
        // taken as given.
        val url = Global.baseUrl + "/admin/commonResponses/insert"
        val params = HashMap<String, String>()
        params["type"] = "1"
        params["name"] = name
        params["content"] = content
        Network.postTestGson(url, params, callback)
    }

    /**
     * 提交处方(西药)
     */
    fun presctiptionSubmit(
        isEdit: Boolean, json: String, callback: XCallBack
    ) {
        // isEdit chooses between updateById and insert. There is no params map: the caller's JSON
        // string is the whole body, sent through postForm.
        val url = if (isEdit) {
            Global.baseUrl + "/recipe/recipe/updateById"
        } else {
            Global.baseUrl + "/recipe/recipe/insert"
        }
        Network.postForm(url, json, callback)
    }

    /**
     * 提交处方(中药)
     */
    fun presctiptionZySubmit(
        isEdit: Boolean, json: String, callback: XCallBack
    ) {
        // Same insert/update choice as presctiptionSubmit, but with the TCM paths.
        val url = if (isEdit) {
            Global.baseUrl + "/recipe/recipe/updateTCMById"
        } else {
            Global.baseUrl + "/recipe/recipe/insertTCM"
        }
        Network.postForm(url, json, callback)
    }

    /**
     * 提交诊断+病史
     */
    fun DiagnosisSubmit(
        isEdit: Boolean,
        id: String,
        patientInquiryId: String,
        allergicHistoryMark: String,
        type: Int,
        allergicHistory: String,
        chineseMainDiseaseCode: String,
        chineseMainDiseaseName: String,
        chineseMainSymptomCode: String,
        chineseMainSymptomName: String,
        chineseOtherDiseaseCode: String,
        chineseOtherDiseaseName: String,
        chineseOtherSymptomCode: String,
        chineseOtherSymptomName: String,
        phi: String,
        preMedicalHis: String,
        auxiliaryInspectionItems: String,
        auxiliaryInspectionResults: String,
        westernMainDiagnosticCode: String,
        westernMainDiagnosticName: String,
        westernOtherDiagnosticCode: String,
        westernOtherDiagnosticName: String,
        diagnosticDescription: String,
        callback: XCallBack
    ) {
        // The map is created before the branch so both branches can share the field assignments
        // that follow it.
        val params = HashMap<String, String>()
        var url = ""
        // Editing sends both id and patientInquiryId. Inserting sends only patientInquiryId, so
        // the id argument is ignored when isEdit is false.
        when (isEdit) {
            true -> {
                url = Global.baseUrl + "/patient/patientDiagnosticResult/updateById"
                params["id"] = id
                params["patientInquiryId"] = patientInquiryId
            }
            false -> {
                url = Global.baseUrl + "/patient/patientDiagnosticResult/insert"
                params["patientInquiryId"] = patientInquiryId
            }
        }
        // Every field from here on is put in both branches, empty strings included, so each
        // request carries all of these keys.
        params["phi"] = phi//望诊
        params["preMedicalHis"] = preMedicalHis//既往病史
        params["auxiliaryInspectionItems"] = auxiliaryInspectionItems//辅助检查项
        params["auxiliaryInspectionResults"] = auxiliaryInspectionResults//辅助检查结果
        params["allergicHistoryMark"] = allergicHistoryMark//过敏史标识
        params["allergicHistory"] = allergicHistory//过敏史
        // The Int type is sent as its decimal string, for example 2 becomes "2".
        params["type"] = type.toString() //类别 1中医诊断2西医初步诊断
        params["chineseMainDiseaseCode"] = chineseMainDiseaseCode//中医主病代码
        params["chineseMainDiseaseName"] = chineseMainDiseaseName//中医主病名称
        params["chineseMainSymptomCode"] = chineseMainSymptomCode //中医主证代码
        params["chineseMainSymptomName"] = chineseMainSymptomName//中医主证名称
        params["chineseOtherDiseaseCode"] = chineseOtherDiseaseCode//中医其他病
        params["chineseOtherDiseaseName"] = chineseOtherDiseaseName//中医其他病名称
        params["chineseOtherSymptomCode"] = chineseOtherSymptomCode//中医其他证代码
        params["chineseOtherSymptomName"] = chineseOtherSymptomName//中医其它证名称
        params["westernMainDiagnosticCode"] = westernMainDiagnosticCode//西医主要诊断疾病代码
        params["westernMainDiagnosticName"] = westernMainDiagnosticName//西医主要诊断疾病名称
        params["westernOtherDiagnosticCode"] = westernOtherDiagnosticCode//西医次要诊断疾病代码
        params["westernOtherDiagnosticName"] = westernOtherDiagnosticName //西医次要诊断疾病名称
        params["diagnosticDescription"] = diagnosticDescription //其它说明
        // Only this method uses postTestGson2, here with an XCallBack.
        Network.postTestGson2(url, params, callback)
    }
    /**
     * 诊断详情
     */
    fun diagnosisDetail(
        isEdit: Boolean,//true根据id查，false根据询诊单id查
        id: String?,
        callback: XCallBack
    ){
        var url = ""
        // id may be null; it is then sent as "", so the key is always present.
        val params = HashMap<String, String>()
        // isEdit true sends the argument as the record id. False sends the same argument as
        // patientInquiryId.
        when(isEdit){
            true -> {
                url = Global.baseUrl + "/patient/patientDiagnosticResult/selectById"
                params["id"] = id ?: ""
            }
            false -> {
                url = Global.baseUrl + "/patient/patientDiagnosticResult/selectByPatientInquiryId"
                params["patientInquiryId"] = id ?: ""
            }
        }
        // Goes through plain post with the single key chosen above.
        Network.post(url, params, callback)
    }

    /**
     * 获取上次诊断信息
     */
    fun intoLastDiagnoseInfo(
        itemId: String,
        callback: XCallBack
    ){
        // Keyed by itemId alone, with no inquiry or record id.
        val url = Global.baseUrl + "/patient/patientDiagnosticResult/selectLastDiagnosis"
        val params = HashMap<String, String>()
        params["itemId"] = itemId
        Network.post(url, params, callback)
    }
}
