/*
 * Lets the user add or edit one herbal-medicine line of a prescription. The screen is opened
 * through actionStart with a sequence number, an edit flag and an optional existing RecipeItem,
 * which getIntentData unpacks into fields that initUI then reads. In edit mode the views are
 * filled from that item, and the dose-unit picker gets its choices from the item's own
 * '|'-separated options or, failing that, from a server call; in add mode a blank item is created.
 * A SelectMedicine event from the drug picker rewrites the drug fields and the unit picker, and
 * every dose edit recomputes the amount from the displayed price. On confirm, dose and remark are
 * copied into the item, which is posted as a RefreshPrescription event before the screen closes.
 */
package com.syrinor.onlinehospital.ui.core.ui.prescription

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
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
import com.syrinor.onlinehospital.base.view.ApiListResponseBase
import com.syrinor.onlinehospital.ui.core.ui.prescription.api.PrescriptionApi
import com.syrinor.onlinehospital.ui.core.ui.prescription.model.DrugDoseUnitOptions
import com.syrinor.onlinehospital.ui.core.ui.prescription.model.EditDetailModel
import com.syrinor.onlinehospital.ui.core.ui.prescription.model.SpecialUsage
import com.syrinor.onlinehospital.util.EventUtil
import com.syrinor.onlinehospital.util.XPopupUtil
import com.lxj.xpopup.interfaces.OnSelectListener
import java.io.Serializable
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * 添加/编辑处方明细-中药
 */
class AddZhongYaoPrescriptionActivity : BaseActivity() {
    /**
     * Sequence number of this line within the prescription; initUI writes it into mModel.sn in
     * both modes.
     */
    var mNumber = 0
    /**
     * Decides whether initUI fills the views from the passed item or creates a new one, and is
     * sent along in RefreshPrescription.
     */
    var isEdit = false
    /**
     * The item every handler writes into; in add mode initUI creates it, in edit mode it is
     * whatever arrived under KEY_DATA.
     */
    internal var mModel: EditDetailModel.RecipeItem? = null
    /**
     * Usage choices, filled asynchronously by specialUsageSelectPage; until that succeeds the
     * usage popup is handed null.
     */
    var mUseList: List<SpecialUsage>? = null
    /**
     * Assigned only at the end of initUI, so every click handler checks it for null before showing
     * a popup.
     */
    internal var mXPopupUtil: XPopupUtil? = null
    val mDoubleFormat = DecimalFormat("#.00", DecimalFormatSymbols(Locale.US))

    public override fun contentLayoutID(): Int {
        return R.layout.activity_prescription_zy_add
    }

    /**
     * Requires extras: a null bundle throws here. A missing KEY_DATA leaves mModel null.
     */
    public override fun getIntentData(bundle: Bundle?) {
        mNumber = bundle!!.getInt(KEY_NUMBER)
        isEdit = bundle.getBoolean(KEY_IS_EDIT)
        val serializable = bundle.getSerializable(KEY_DATA)
        if (serializable != null) mModel = serializable as EditDetailModel.RecipeItem?
    }

    public override fun initUI() {
        // On failure or an unsuccessful response mUseList simply stays as it was.
        PrescriptionApi.specialUsageSelectPage(object : XHttpCallBack<ApiListResponseBase<SpecialUsage>>() {
            public override fun onSuccess(result: ApiListResponseBase<SpecialUsage>?) {
                if (result!!.success) {
                    mUseList = result.data.records
                }
            }

            public override fun onFailure(e: Throwable) {
            }
        })

        if (isEdit) {
            bindTitle("")
            SetShowLeftTextClick("编辑处方")
            //药品信息
            findViewById<TextView>(R.id.tvMedicine).text = mModel?.drugName
            findViewById<TextView>(R.id.tvSpec).text = mModel?.spec
            // The price is shown with a one-character "元" suffix; afterTextChanged strips the last
            // character to get the number back, so the two must stay in step.
            findViewById<TextView>(R.id.tvPrice).text = mModel?.price.toString() + "元"
            //用法
            findViewById<TextView>(R.id.tvUsage).text = mModel?.directionCtm
            //剂量
            findViewById<EditText>(R.id.etDose).setText(mModel?.dose.toString())
            //剂量单位
            findViewById<TextView>(R.id.tvDoseUnit).text = mModel?.doseUnit
            //备注
            findViewById<EditText>(R.id.etRemark).setText(mModel?.remark.toString())
            //金额
            findViewById<TextView>(R.id.tvAmount).text = mModel?.amount?.toString()

            if (ObjectUtils.isNotEmpty(mModel?.drugDoseUnitOptions)) {
                // Options come from the '|'-separated string already stored on the edited item,
                // e.g. "g|克" gives two choices.
                val options: List<String>? = mModel?.drugDoseUnitOptions?.split("|")
                // The listener keeps the options list it was built with; the popup opens only once
                // mXPopupUtil exists.
                findViewById<ImageView>(R.id.iv_jiliang).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        if (mXPopupUtil != null) {
                            mXPopupUtil!!.showList(v.context, "请选择剂量单位", options!!, object : OnSelectListener {
                                override fun onSelect(position: Int, text: String?) {
                                    findViewById<TextView>(R.id.tvDoseUnit).text = text
                                    if (mModel != null) {
                                        mModel!!.doseUnit = text!!
                                    }
                                }
                            })
                        }
                    }
                })
            } else {
                // With no stored options they are fetched by drugId, which needs a non-null
                // mModel; the icon gets its listener only after a successful response, so before
                // that a tap does nothing.
                PrescriptionApi.getDrugDoseUnitOptions(mModel!!.drugId,
                    object : XHttpCallBack<ApiResponseBase<DrugDoseUnitOptions>>() {
                        public override fun onSuccess(result: ApiResponseBase<DrugDoseUnitOptions>?) {
                            if (result!!.success) {
                                val options: List<String>? =
                                    result.data.drugDoseUnitOptions.split("|")
                                findViewById<ImageView>(R.id.iv_jiliang).setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(v: View) {
                                        if (mXPopupUtil != null) {
                                            mXPopupUtil!!.showList(v.context, "请选择剂量单位", options!!, object : OnSelectListener {
                                                override fun onSelect(position: Int, text: String?) {
                                                    findViewById<TextView>(R.id.tvDoseUnit).text = text
                                                    if (mModel != null) {
                                                        mModel!!.doseUnit = text!!
                                                    }
                                                }
                                            })
                                        }
                                    }
                                })
                            }
                        }

                        public override fun onFailure(e: Throwable) {
                        }
                    })
            }
        } else {
            bindTitle("")
            SetShowLeftTextClick("添加处方明细")
            // A blank item gives the later field writes and the confirm handler something to fill.
            mModel = EditDetailModel.RecipeItem()
        }
        SetShowRightTextClick("确定")

        mXPopupUtil = XPopupUtil()
        // Stamped after both branches so added and edited items both carry the caller's sequence
        // number.
        mModel?.sn = mNumber
    }

    public override fun initCallback() {
        getRightClick()?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (mModel != null) {
                    val etDose = findViewById<EditText>(R.id.etDose)
                    // An empty dose stops here, before anything is written into mModel.
                    if (ObjectUtils.isEmpty(etDose.text)) {
                        ToastUtils.showShort("请填写每次剂量！")
                        return
                    }

                    if (mModel != null) {
                        mModel!!.dose = etDose.text.toString()
                    }
                    if (mModel != null) {
                        val etRemark = findViewById<EditText>(R.id.etRemark)
                        mModel!!.remark = etRemark.text.toString().trim()
                    }
                    // Posting needs a non-empty drug name, usage and dose; otherwise a toast asks
                    // for the missing details and the screen stays open.
                    if (!mModel!!.drugName!!.equals("") && !mModel!!.directionCtm.equals("") && !mModel!!.dose.equals(
                            "")
                    ) {
                        // The event carries the edit flag and the same mModel instance the screen
                        // has been writing into.
                        EventUtil.post(EventUtil.RefreshPrescription(isEdit, mModel))
                        finish()
                    } else {
                        ToastUtils.showShort("请填写完全药品明细")
                    }
                }
            }
        })

        findViewById<TextView>(R.id.tvMedicine).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Opens the picker in herbal-medicine mode.
                SelectMedicineActivity.actionStart(v.context, SelectMedicineActivity.TYPE_ZHONGYAO)
            }
        })

        findViewById<TextView>(R.id.tvUsage).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (mXPopupUtil != null) {
                    // mUseList may still be null here if the usage request has not returned.
                    mXPopupUtil!!.showUseList(v.context, "请选择用法", mUseList,
                        object : XPopupUtil.OnItemClickListener {
                            override fun itemClick(name: String?, code: String?) {
                                if (mModel != null) {
                                    // Only the usage name is kept; the code passed with it is
                                    // ignored.
                                    mModel!!.directionCtm = name!!
                                }
                                findViewById<TextView>(R.id.tvUsage).text = name
                            }
                        })
                }
            }
        })

        findViewById<EditText>(R.id.etDose).addTextChangedListener(object : TextWatcher {
            public override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            public override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Runs on every dose change and on the reset done after a drug is picked, so the
            // amount always follows the latest price and dose. The amount is left alone while no
            // price is shown.
            public override fun afterTextChanged(s: Editable?) {
                val price = findViewById<TextView>(R.id.tvPrice).text.toString()
                if (!price.trim().equals("")) {
                    // Drops the trailing "元", e.g. "12元" gives "12".
                    val str =
                        findViewById<TextView>(R.id.tvPrice).text.toString().substring(0,
                            findViewById<TextView>(R.id.tvPrice).text.toString().length - 1)
                    //剂量
                    val dosage = findViewById<EditText>(R.id.etDose).text.toString()
                    if (!dosage.trim().equals("")) {
                        //有设置剂量时，以剂量作为计算单位
                        val dose = findViewById<EditText>(R.id.etDose).text.toString().toDoubleOrNull() ?: return
                        if (mModel != null) {
                            // Whole-number prices multiply directly; a decimal price makes toInt
                            // throw, and the product is then rounded to two places instead.
                            try {
                                mModel!!.amount = str.toInt() * dose
                            } catch (e: java.lang.Exception) {
                                // E.g. price "12.5" and dose 2 give 25.0, formatted "25.00" and
                                // stored as 25.0; price "12" and dose 2.5 take the branch above
                                // and give 30.0.
                                val string = mDoubleFormat.format(str.toDouble() * dose)
                                mModel!!.amount = string.toDouble()
                            }
                        }
                    } else {
                        // With no dose the amount is the unit price itself.
                        mModel?.amount = str.toDouble()
                    }

                    // Shows "null" if mModel is null, since toString is called on the nullable
                    // amount.
                    findViewById<TextView>(R.id.tvAmount).text = mModel?.amount.toString()
                }
            }
        })
    }

    public override fun onMessageEvent(event: MessageEvent) {
        super.onMessageEvent(event)
        // SelectMedicine is the result of the picker opened from tvMedicine. doseUnit is only
        // overwritten when the new drug supplies it, while name, price, spec, dosageUnit, drugId
        // and options always are.
        if (event is EventUtil.SelectMedicine) {
            mModel?.drugName = event.data!!.drugName
            mModel?.price = event.data!!.price
            if (ObjectUtils.isNotEmpty(event.data!!.spec)) {
                mModel?.spec = event.data!!.spec
            } else {
                mModel?.spec = ""
            }
            if (ObjectUtils.isNotEmpty(event.data!!.doseUnit)) {
                mModel?.doseUnit = event.data!!.doseUnit
            }
            if (ObjectUtils.isNotEmpty(event.data!!.dosageUnit)) {
                mModel?.dosageUnit = event.data!!.dosageUnit
            } else {
                mModel?.dosageUnit = ""
            }
            mModel?.drugId = event.data!!.drugId
            mModel?.drugDoseUnitOptions = event.data!!.drugDoseUnitOptions

            findViewById<TextView>(R.id.tvMedicine).text = event.data!!.drugName
            findViewById<TextView>(R.id.tvSpec).text = event.data!!.spec
            // Same "元" suffix that afterTextChanged relies on stripping.
            findViewById<TextView>(R.id.tvPrice).text = event.data!!.price + "元"

            if (ObjectUtils.isNotEmpty(event.data!!.drugDoseUnitOptions)) {
                // The '|'-separated options are copied into a new list that the click listener
                // keeps, replacing any earlier listener on the icon.
                val doseUnitList: MutableList<String> =
                    ArrayList(event.data!!.drugDoseUnitOptions!!.split("|"))
                // Each pick installs a new listener, so only the latest drug's options are ever
                // offered.
                findViewById<ImageView>(R.id.iv_jiliang).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        if (mXPopupUtil != null) {
                            mXPopupUtil!!.showList(this@AddZhongYaoPrescriptionActivity, "请选择剂量单位", doseUnitList,
                                object : OnSelectListener {
                                    override fun onSelect(position: Int, text: String?) {
                                        findViewById<TextView>(R.id.tvDoseUnit).text = text
                                        if (mModel != null) {
                                            mModel!!.doseUnit = text!!
                                        }
                                    }
                                })
                        }
                    }
                })
            } else {
                // A drug without options removes the old listener, so the previous drug's units
                // can no longer be picked.
                findViewById<ImageView>(R.id.iv_jiliang).setOnClickListener(null)
            }

            // The unit label shows the drug's own doseUnit when present, otherwise the first
            // '|'-separated option.
            if (ObjectUtils.isEmpty(event.data!!.doseUnit)) {
                if (ObjectUtils.isNotEmpty(event.data!!.drugDoseUnitOptions)) {
                    // split always returns at least one element, and the string is known non-empty
                    // here, so index 0 is a real option.
                    var doseUnit = event.data!!.drugDoseUnitOptions!!.split("|")
                    findViewById<TextView>(R.id.tvDoseUnit).text = doseUnit[0]
                    mModel?.doseUnit = doseUnit[0]
                }
            } else {
                findViewById<TextView>(R.id.tvDoseUnit).text = event.data!!.doseUnit
            }

            val etDose = findViewById<EditText>(R.id.etDose)
            // Writing the same text back fires the TextWatcher, which recomputes the amount from
            // the new price; the cursor is then moved to the end.
            etDose.setText(etDose.text)
            etDose.setSelection(etDose.text.length)
            // Refreshes the amount label, which by now holds the result computed by the
            // TextWatcher.
            findViewById<TextView>(R.id.tvAmount).text =
                mModel?.amount?.toString()
        }
    }

    companion object {
        const val KEY_NUMBER = "KEY_NUMBER"
        const val KEY_IS_EDIT = "KEY_IS_EDIT"
        const val KEY_DATA = "KEY_DATA"
        /**
         * Pass isEdit false and null data to add a line, or isEdit true with the item to edit; the
         * item travels as a Serializable extra.
         */
        fun actionStart(
            context: Context,
            isEdit: Boolean,
            sn: Int,
            data: EditDetailModel.RecipeItem?,
        ) {
            val intent = Intent(context, AddZhongYaoPrescriptionActivity::class.java)
            intent.putExtra(KEY_NUMBER, sn)
            intent.putExtra(KEY_IS_EDIT, isEdit)
            intent.putExtra(KEY_DATA, data as Serializable?)
            context.startActivity(intent)
        }
    }
}
