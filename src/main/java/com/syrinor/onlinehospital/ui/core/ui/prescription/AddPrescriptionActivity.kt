/*
 * Builds one prescription detail row (an EditDetailModel.RecipeItem) in a form and hands it back
 * through an event. actionStart passes a row number, an edit flag and an optional existing item;
 * initUI relies on getIntentData having set isEdit and mModel, then fills the form from the item
 * or creates a blank one. Drug choice arrives as an EventUtil.SelectMedicine event in
 * onMessageEvent, usage and frequency come from dictionary popups, and a TextWatcher on the
 * quantity field keeps the amount current. mModel and mStock are shared by all these callbacks,
 * and the confirm button validates them before posting RefreshPrescription and finishing.
 */
package com.syrinor.onlinehospital.ui.core.ui.prescription

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.ToastUtils
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.ApiResponseBase
import com.syrinor.onlinehospital.base.BaseActivity
import com.syrinor.onlinehospital.base.XHttpCallBack
import com.syrinor.onlinehospital.base.event.MessageEvent
import com.syrinor.onlinehospital.ui.core.ui.prescription.api.PrescriptionApi
import com.syrinor.onlinehospital.ui.core.ui.prescription.model.DrugDoseUnitOptions
import com.syrinor.onlinehospital.ui.core.ui.prescription.model.DrugInventoryInfo
import com.syrinor.onlinehospital.ui.core.ui.prescription.model.EditDetailModel
import com.syrinor.onlinehospital.util.EventUtil
import com.syrinor.onlinehospital.util.XPopupUtil
import com.lxj.xpopup.interfaces.OnSelectListener
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * Edit mode needs a non-null item in the extras, because initUI dereferences mModel with !!; add
 * mode needs none.
 */
class AddPrescriptionActivity : BaseActivity() {

    companion object {
        const val KEY_NUMBER = "KEY_NUMBER"
        const val KEY_IS_EDIT = "KEY_IS_EDIT"
        const val KEY_DATA = "KEY_DATA"
        /**
         * data may be null when adding; it is written as a Serializable extra and read back with
         * getSerializable in getIntentData.
         */
        fun actionStart(
            context: Context, isEdit: Boolean, sn: Int, data: EditDetailModel.RecipeItem?
        ) {
            val intent = Intent(context, AddPrescriptionActivity::class.java)
            intent.putExtra(KEY_NUMBER, sn)
            intent.putExtra(KEY_IS_EDIT, isEdit)
            intent.putExtra(KEY_DATA, data)
            context.startActivity(intent)
        }
    }

    val mDoubleFormat = DecimalFormat("#.00", DecimalFormatSymbols(Locale.US))
    var isEdit = false
    internal var mXPopupUtil: XPopupUtil? = null

    //处方明细序号
    var mNumber = 0

    /**
     * Stock of the selected drug. A value of 0 means no limit, because the confirm handler checks
     * quantity only when mStock > 0.
     */
    var mStock = 0.0

    /**
     * Row being built. In edit mode it comes from the intent extras; in add mode initUI creates
     * it. Every picker and the confirm button write into it.
     */
    internal var mModel: EditDetailModel.RecipeItem? = null
    override fun contentLayoutID() = R.layout.activity_prescription_add

    override fun getIntentData(extras: Bundle?) {
        // Throws if the activity is started without extras; actionStart always supplies them.
        mNumber = extras!!.getInt(KEY_NUMBER)
        isEdit = extras.getBoolean(KEY_IS_EDIT)
        // The extra is absent or null in add mode, so mModel stays null until initUI creates it.
        extras.getSerializable(KEY_DATA)?.let { mModel = it as EditDetailModel.RecipeItem }
    }

    override fun initUI() {
        // Edit mode: fetch stock, fill every field from mModel, then bind the dose-unit picker
        // from cached options or from the server.
        if (isEdit) {
            bindTitle("")
            SetShowLeftTextClick("编辑处方")
            //查询药品库存
            PrescriptionApi.queryDrugInventoryInfo(mModel!!.drugId,
                object : XHttpCallBack<ApiResponseBase<DrugInventoryInfo>>() {
                    // Stock is recorded only when the request succeeds with stock > 0. Otherwise
                    // mStock stays 0 and the confirm handler skips the stock limit.
                    override fun onSuccess(it: ApiResponseBase<DrugInventoryInfo>?) {
                        dismissLoading()
                        if (it!!.success && it.data.stock > 0) {
                            mStock = it.data.stock

                            // The stock is shown as the quantity field's hint. The field is filled
                            // below, so the hint appears only after the user clears it.
                            val ss = SpannableString("剩余库存" + it.data.stock)
                            findViewById<EditText>(R.id.etDosage).hint = ss
                        }
                    }

                    override fun onFailure(e: Throwable?) {
                        dismissLoading()
                    }

                })
            //药品
            findViewById<TextView>(R.id.tvMedicine).text = mModel?.drugName
            //规格
            findViewById<TextView>(R.id.tvSpec).text = mModel?.spec
            //单价

            findViewById<TextView>(R.id.tvPrice).text = mModel?.price.toString() + "元"
            //用法
            findViewById<TextView>(R.id.tvUsage).text = mModel?.direction
            //频次
            findViewById<TextView>(R.id.tvFrequency).text = mModel?.frequency
            //每次
            findViewById<EditText>(R.id.etDose).setText(mModel?.dose.toString())
            //每次用量单位
            findViewById<TextView>(R.id.tvDoseUnit).text = mModel?.doseUnit
            //本次发药数量
            findViewById<EditText>(R.id.etDosage).setText(mModel?.dosage.toString())
            //数量单位
            findViewById<TextView>(R.id.tvDosageUnit).text = mModel?.dosageUnit
            //天数
            findViewById<EditText>(R.id.etDays).setText(mModel?.days.toString())
            //备注
            findViewById<EditText>(R.id.etRemark).setText(mModel?.remark.toString())
            //总金额
            findViewById<TextView>(R.id.tvAmount).text = mModel?.amount?.toString()
            // drugDoseUnitOptions is a pipe-separated list; "x|y" becomes the choices "x" and "y".
            // If the row already carries it, no request is made.
            if (ObjectUtils.isNotEmpty(mModel?.drugDoseUnitOptions)) {
                val list = mModel?.drugDoseUnitOptions?.split("|")
                findViewById<ImageView>(R.id.iv_jiliang).setOnClickListener {
                    mXPopupUtil?.showList(it.context,
                        "请选择剂量单位",
                        list!!,
                        object : OnSelectListener {
                            override fun onSelect(position: Int, text: String?) {
                                findViewById<TextView>(R.id.tvDoseUnit).text = text
                                // The chosen unit is written straight into mModel, so it is kept
                                // even though confirm only copies the text fields.
                                mModel?.doseUnit = text!!
                            }
                        })
                }
            } else {
                // Until this request succeeds, iv_jiliang has no listener from this screen. On
                // failure it stays unbound.
                PrescriptionApi.getDrugDoseUnitOptions(mModel!!.drugId,
                    object :
                        XHttpCallBack<ApiResponseBase<DrugDoseUnitOptions>>() {
                        override fun onSuccess(result: ApiResponseBase<DrugDoseUnitOptions>?) {
                            if (result!!.success) {
                                val list = result.data.drugDoseUnitOptions.split("|")
                                findViewById<ImageView>(R.id.iv_jiliang).setOnClickListener {
                                    mXPopupUtil?.showList(it.context,
                                        "请选择剂量单位",
                                        list,
                                        object : OnSelectListener {
                                            override fun onSelect(position: Int, text: String?) {
                                                findViewById<TextView>(R.id.tvDoseUnit).text = text
                                                mModel?.doseUnit = text!!
                                            }
                                        })
                                }
                            }
                        }

                        override fun onFailure(e: Throwable?) {

                        }

                    })

            }
        } else {
            //添加
            bindTitle("")
            SetShowLeftTextClick("添加处方明细")
            mModel = EditDetailModel.RecipeItem()
        }
        // Runs in both modes: the confirm label, the popup helper, and the row number written into
        // mModel.
        SetShowRightTextClick("确定")
        mXPopupUtil = XPopupUtil()
        // The row number from the intent is stamped on both new and edited items.
        mModel?.sn = mNumber
    }

    override fun initCallback() {
        // Checks run in order and stop at the first failure with a toast: dose, days, quantity,
        // leading zero, stock. Only then are inputs copied into mModel.
        rightClick?.setOnClickListener {
            mModel?.let { model ->
                if (ObjectUtils.isEmpty(findViewById<EditText>(R.id.etDose).text)) {
                    ToastUtils.showShort("请填写每次剂量！")
                    return@let
                }
                if (ObjectUtils.isEmpty(findViewById<EditText>(R.id.etDays).text)) {
                    ToastUtils.showShort("请填写使用天数！")
                    return@let
                }
                if (ObjectUtils.isEmpty(findViewById<EditText>(R.id.etDosage).text)) {
                    ToastUtils.showShort("请填写数量！")
                    return@let
                }
                // This rejects any quantity starting with '0', including "0.5" as well as "0".
                if (findViewById<EditText>(R.id.etDosage).text.toString().startsWith("0")) {
                    ToastUtils.showShort("数量不能以0开头！")
                    return@let
                }
                //发药数量不能大于库存
                if (mStock > 0) {
                    // Text that does not parse as a number, such as ".", ends the click silently,
                    // without a toast or a save.
                    val dosage = findViewById<EditText>(R.id.etDosage).text.toString().toDoubleOrNull() ?: return@setOnClickListener
                    if (dosage > mStock) {
                        ToastUtils.showShort("当前库存为" + mStock + "，发药数量不能大于库存")
                        return@setOnClickListener
                    }
                }
                // Dose is stored untrimmed, while quantity, days and remark are trimmed.
                mModel?.let { it.dose = findViewById<EditText>(R.id.etDose).text.toString() }
                mModel?.let {
                    it.dosage =
                        findViewById<EditText>(R.id.etDosage).text.toString().trim()
                }
                mModel?.let { it.days = findViewById<EditText>(R.id.etDays).text.toString().trim() }
                mModel?.let {
                    it.remark = findViewById<EditText>(R.id.etRemark).text.toString().trim()
                }
                // drugName, direction and frequency are set only by the drug event and the
                // dictionary pickers. Each of these, and the typed fields, must differ from "" for
                // the row to be accepted.
                if (model.drugName != "" && model.direction != "" && model.frequency != "" && model.dose != ""
                    && model.dosage != "" && model.days != ""
                ) {
                    // The event carries the edit flag and the mutated mModel. The screen closes
                    // only after a successful post.
                    EventUtil.post(EventUtil.RefreshPrescription(isEdit, mModel))
                    this.finish()
                } else {
                    ToastUtils.showShort("请填写完全药品明细")
                }
            }
        }
        //选择"药品"
        findViewById<TextView>(R.id.tvMedicine).setOnClickListener {
            // The chosen drug comes back as an EventUtil.SelectMedicine event, handled in
            // onMessageEvent.
            SelectMedicineActivity.actionStart(it.context, SelectMedicineActivity.TYPE_XIYAO)
        }
        //选择"用法"
        findViewById<TextView>(R.id.tvUsage).setOnClickListener {
            // Both the display name and the dictionary code are stored, and the label shows only
            // the name. The dictionary key string is used as it stands.
            mXPopupUtil?.showDicList(
                it.context,
                "请选择用法",
                "DRUP_USE_PATHWAY",
                object : XPopupUtil.OnItemClickListener {
                    override fun itemClick(name: String?, code: String?) {
                        mModel?.let {
                            it.direction = name!!
                        }
                        mModel?.let {
                            it.directionCode = code!!
                        }
                        findViewById<TextView>(R.id.tvUsage).text = name
                    }
                })
        }
        //选择"频次"
        findViewById<TextView>(R.id.tvFrequency).setOnClickListener {
            mXPopupUtil?.showDicList(
                it.context,
                "请选择频次",
                "DRUG_USE_FREQUENCY",
                object : XPopupUtil.OnItemClickListener {
                    override fun itemClick(name: String?, code: String?) {
                        mModel?.let { it.frequency = name!! }
                        mModel?.let { it.frequencyCode = code!! }
                        findViewById<TextView>(R.id.tvFrequency).text = name
                    }

                })
        }
        //监听数量输入框输入事件
        val textWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {


            }

            // Recomputes the amount from the price label, not from mModel.price. The last
            // character (the "元" suffix added when the label is set) is dropped. "12元" with
            // quantity 3 goes through toInt: 36 → "36.00" → 36.0. "12.5元" makes toInt throw, so
            // the catch multiplies doubles instead: 12.5 × 3 = 37.5.
            override fun afterTextChanged(s: Editable?) {
                val price = findViewById<TextView>(R.id.tvPrice).text.toString()
                if (price.trim() != "") {
                    var prices = findViewById<TextView>(R.id.tvPrice).text.toString().substring(
                        0, findViewById<TextView>(R.id.tvPrice).text.toString().length - 1
                    )
                    if (findViewById<EditText>(R.id.etDosage).text.toString().trim() != "") {
                        // A quantity that does not parse as a number leaves the previous amount
                        // unchanged.
                        val count = findViewById<EditText>(R.id.etDosage).text.toString().toDoubleOrNull() ?: return
                        try {
                            mModel?.amount = mDoubleFormat.format(prices.toInt() * count).toDouble()
                        } catch (e: Exception) {
                            mModel?.amount =
                                mDoubleFormat.format(count * prices.toDouble())
                                    .toDouble()
                        }
                    } else {
                        // An empty quantity sets the amount to one unit's price.
                        mModel?.amount = prices.toDouble()
                    }
                    findViewById<TextView>(R.id.tvAmount).text = mModel?.amount.toString()

                }
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {


            }

        }
        // Only the quantity field drives the amount. Changing dose or days does not recompute it.
        findViewById<EditText>(R.id.etDosage).addTextChangedListener(textWatcher)
    }

    /**
     * A newly selected drug replaces the drug fields in mModel, the stock limit and hint, the
     * unit-picker choices and the amount. The dose and days the user typed are left alone.
     */
    override fun onMessageEvent(event: MessageEvent) {
        super.onMessageEvent(event)
        if (event is EventUtil.SelectMedicine) {
            mModel?.let {
                it.drugName = event.data.drugName
            }
            mModel?.let {
                it.price = event.data.price
            }
            //规格
            if (ObjectUtils.isNotEmpty(event.data.spec)) {
                // ObjectUtils treats null and "" alike, so spec and dosageUnit are stored as ""
                // rather than null.
                mModel?.spec = event.data.spec
            } else {
                mModel?.spec = ""
            }
            //剂量单位
            if (ObjectUtils.isNotEmpty(event.data.doseUnit)) {
                // When the new drug has no dose unit, the previous unit stays unless the options
                // default below replaces it.
                mModel?.doseUnit = event.data.doseUnit
            }
            //数量单位
            if (ObjectUtils.isNotEmpty(event.data.dosageUnit)) {
                mModel?.dosageUnit = event.data.dosageUnit
            } else {
                mModel?.dosageUnit = ""
            }
            //药品ID
            mModel?.drugId = event.data.drugId
            //药品剂量单位枚举
            mModel?.drugDoseUnitOptions = event.data.drugDoseUnitOptions
            val ss = SpannableString("剩余库存" + event.stock)
            // Stock is taken from the event even when it is 0, and 0 turns the quantity limit off.
            mStock = event.stock
            findViewById<EditText>(R.id.etDosage).hint = ss
            //药品
            findViewById<TextView>(R.id.tvMedicine).text = event.data.drugName
            //规格
            findViewById<TextView>(R.id.tvSpec).text = event.data.spec
            //单价
            findViewById<TextView>(R.id.tvPrice).text = event.data.price + "元"

            if (ObjectUtils.isNotEmpty(event.data.drugDoseUnitOptions)) {
                val list = event.data.drugDoseUnitOptions.split("|")
                // The split result is copied into an ArrayList, which is the list handed to
                // showList.
                val stringList = ArrayList(list)
                findViewById<ImageView>(R.id.iv_jiliang).setOnClickListener {
                    mXPopupUtil?.showList(
                        this@AddPrescriptionActivity,
                        "请选择剂量单位",
                        stringList,
                        object : OnSelectListener {
                            override fun onSelect(position: Int, text: String?) {
                                findViewById<TextView>(R.id.tvDoseUnit).text = text
                                mModel?.doseUnit = text!!
                            }
                        })
                }
            } else {
                // The listener is cleared so the previous drug's unit choices are not offered for
                // a drug without options.
                findViewById<ImageView>(R.id.iv_jiliang).setOnClickListener(null)
            }
            //剂量单位
            if (ObjectUtils.isEmpty(event.data.doseUnit)) {
                // When the drug supplies no dose unit, the first option is taken as the default.
                // Splitting "a|b" gives "a".
                if (ObjectUtils.isNotEmpty(event.data.drugDoseUnitOptions)) {
                    // Splitting "x|y" gives "x" as the default unit.
                    val list = event.data.drugDoseUnitOptions.split("|")
                    findViewById<TextView>(R.id.tvDoseUnit).text = list[0]
                    mModel?.let { it.doseUnit = list[0] }
                }

            } else {
                // mModel.doseUnit was already set from the event above, so only the label needs
                // updating here.
                findViewById<TextView>(R.id.tvDoseUnit).text = event.data.doseUnit
            }
            //数量单位
            findViewById<TextView>(R.id.tvDosageUnit).text = event.data.dosageUnit
            //总金额
            val toString = findViewById<EditText>(R.id.etDosage).text.toString()
            if (toString.trim() != "") {
                // This uses the event's price string, not the label. Quantity "3" × price "20"
                // gives 60.0 without rounding. Quantity "2.5" or price "12.5" makes toInt throw,
                // so the catch computes doubles: 2.5 × 12.5 = 31.25. A quantity that does not
                // parse counts as 0.0.
                try {
                    mModel?.amount =
                        (findViewById<EditText>(R.id.etDosage).text.toString()
                            .toInt() * event.data.price.toInt()).toDouble()
                } catch (e: Exception) {
                    mModel?.amount =
                        mDoubleFormat.format((findViewById<EditText>(R.id.etDosage).text.toString().toDoubleOrNull() ?: 0.0) * event.data.price.toDouble())
                            .toDouble()
                }
            } else {
                // An empty quantity makes the amount equal to one unit's price.
                mModel?.let { it.amount = event.data.price.toDouble() }
            }
            findViewById<TextView>(R.id.tvAmount).text = mModel?.amount?.toString()
        }
    }

}
