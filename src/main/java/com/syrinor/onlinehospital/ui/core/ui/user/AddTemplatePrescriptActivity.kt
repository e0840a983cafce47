/*
 * Builds one prescription template item from a form and returns it through the event bus.
 * actionStart packs the edit flag, row number and optional item into extras, getIntentData reads
 * them back, and initUI either fills the form from the passed item or starts a blank RecipeItem.
 * initCallback wires the confirm button, the usage and frequency pickers and a quantity watcher,
 * and onMessageEvent fills the form when a SelectMedicine event arrives. Every picker, the watcher
 * and the event write into the shared mModel. The amount is unit price times quantity, recomputed
 * when the quantity or the medicine changes. Confirm validates the inputs, posts the item with
 * isEdit, then closes.
 */
package com.syrinor.onlinehospital.ui.core.ui.user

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
import com.syrinor.onlinehospital.ui.core.ui.prescription.SelectMedicineActivity
import com.syrinor.onlinehospital.ui.core.ui.prescription.api.PrescriptionApi
import com.syrinor.onlinehospital.ui.core.ui.prescription.model.DrugDoseUnitOptions
import com.syrinor.onlinehospital.ui.core.ui.prescription.model.EditDetailModel
import com.syrinor.onlinehospital.util.EventUtil
import com.syrinor.onlinehospital.util.XPopupUtil
import com.lxj.xpopup.interfaces.OnSelectListener
import java.text.DecimalFormat

class AddTemplatePrescriptActivity : BaseActivity() {

    /**
     * Chooses between filling the form from the passed item and starting an empty one; it is also
     * sent back with the finished item.
     */
    var isEdit = false
    /**
     * The item being built. In edit mode it is the instance read from KEY_DATA; otherwise initUI
     * creates it. Pickers, the watcher and medicine events all write into it.
     */
    internal var mModel: EditDetailModel.RecipeItem? = null
    internal var mXPopupUtil: XPopupUtil? = null
    /**
     * Row number from KEY_NUMBER, copied into the item's sn.
     */
    var mNumber = 0
    /**
     * Stock of the most recently selected medicine, taken from the SelectMedicine event.
     */
    var mStock = 0.0
    /**
     * Formats fractional amounts to two decimals before they are parsed back to Double, e.g.
     * 37.456 gives "37.46" and then 37.46.
     */
    val mDoubleFormat = DecimalFormat("#.00")

    override fun getIntentData(extras: Bundle?) {
        // The edit flag is read first, and a missing extras bundle throws, so this activity must
        // be started with extras, as actionStart does.
        isEdit = extras?.getBoolean(KEY_IS_EDIT) ?: throw NullPointerException()
        mNumber = extras.getInt(KEY_NUMBER)
        // A KEY_DATA value that is not a RecipeItem fails the cast and throws.
        extras?.getSerializable(KEY_DATA)?.let {
            mModel = it as EditDetailModel.RecipeItem
        }
    }

    override fun contentLayoutID(): Int {
        return R.layout.activity_template_prescription
    }

    override fun initUI() {
        if (isEdit) {
            bindTitle("")
            SetShowLeftTextClick("编辑处方")
            findViewById<TextView>(R.id.tvMedicine).text = mModel?.drugName
            findViewById<TextView>(R.id.tvSpec).text = mModel?.spec
            // The "元" suffix added here is stripped again by the quantity watcher before parsing
            // the price.
            findViewById<TextView>(R.id.tvPrice).text = "${mModel?.price}元"
            findViewById<TextView>(R.id.tvUsage).text = mModel?.direction
            findViewById<TextView>(R.id.tvFrequency).text = mModel?.frequency
            findViewById<EditText>(R.id.etDose).run {
                setText("${mModel?.dose}")
            }
            findViewById<TextView>(R.id.tvDoseUnit).text = mModel?.doseUnit
            findViewById<EditText>(R.id.etDosage).run {
                setText("${mModel?.dosage}")
            }
            findViewById<TextView>(R.id.tvDosageUnit).text = mModel?.dosageUnit
            findViewById<EditText>(R.id.etDays).run {
                setText("${mModel?.days}")
            }
            findViewById<EditText>(R.id.etRemark).run {
                setText("${mModel?.remark}")
            }
            findViewById<TextView>(R.id.tvAmount).text = mModel?.amount?.toString()
            // drugDoseUnitOptions is a "|"-separated list, and each entry is one choice in the
            // picker.
            if (ObjectUtils.isNotEmpty(mModel?.drugDoseUnitOptions)){//有 直接拿剂量单位出来用
                // For example, "ml|l" gives the choices "ml" and "l".
                val option = mModel?.drugDoseUnitOptions?.split("|")
                findViewById<ImageView>(R.id.iv_jiliang).setOnClickListener {
                    mXPopupUtil?.showList(it.context,"请选择剂量单位",option?:throw NullPointerException(),object :OnSelectListener{
                        override fun onSelect(
                            position: Int,
                            text: String?
                        ) {
                            run {
                                findViewById<TextView>(R.id.tvDoseUnit).text = text
                                mModel?.doseUnit = text!!
                            }
                        }
                    })
                }
            }else{
                //没有 要去接口里面拿
                PrescriptionApi.getDrugDoseUnitOptions(mModel?.drugId?:throw NullPointerException() ,object : XHttpCallBack<ApiResponseBase<DrugDoseUnitOptions>>(){
                    override fun onSuccess(result: ApiResponseBase<DrugDoseUnitOptions>?) {
                        // The picker listener is attached only after a successful response. Until
                        // then, tapping the dose-unit icon does nothing.
                        if (result!!.success){
                            val option : List<String>? = result.data.drugDoseUnitOptions.split("|")
                            findViewById<ImageView>(R.id.iv_jiliang).setOnClickListener {
                                mXPopupUtil?.showList(it.context,"请选择剂量单位",option?:throw NullPointerException(),object :OnSelectListener{
                                    override fun onSelect(
                                        position: Int,
                                        text: String?
                                    ) {
                                        run {
                                            findViewById<TextView>(R.id.tvDoseUnit).text = text
                                            mModel?.doseUnit = text!!
                                        }
                                    }
                                })
                            }
                        }
                    }

                    override fun onFailure(e: Throwable?) {

                    }

                })
            }
        }else{
            bindTitle("")
            SetShowLeftTextClick("添加处方明细")
            mModel = EditDetailModel.RecipeItem()
        }
        SetShowRightTextClick("确定")
        // Created after the listeners above are attached. Those listeners look up mXPopupUtil only
        // when tapped, so it is already set by then.
        mXPopupUtil = XPopupUtil()
        mModel?.apply {
            // sn is the edited row's index (KEY_NUMBER), or 0 for a new row.
            sn = mNumber
        }
    }

    override fun initCallback() {
        // Checks run in order and only the first failing one shows a toast. The item is changed
        // only when all four pass.
        getRightClick()?.setOnClickListener {
            mModel?.run {
                when {
                    ObjectUtils.isEmpty(findViewById<EditText>(R.id.etDose).text) -> ToastUtils.showShort("请填写每次剂量！")
                    ObjectUtils.isEmpty(findViewById<EditText>(R.id.etDays).text) -> ToastUtils.showShort("请填写使用天数！")
                    ObjectUtils.isEmpty(findViewById<EditText>(R.id.etDosage).text) -> ToastUtils.showShort("请填写数量！")
                    // Rejects quantities such as "0" or "05".
                    findViewById<EditText>(R.id.etDosage).text.toString().startsWith("0") ->ToastUtils.showShort("数量不能以0开头！")
                    else -> {
                        dose = findViewById<EditText>(R.id.etDose).text.toString()
                        dosage = findViewById<EditText>(R.id.etDosage).text.toString().trim()
                        days = findViewById<EditText>(R.id.etDays).text.toString().trim()
                        remark = findViewById<EditText>(R.id.etRemark).text.toString().trim()
                        // Drug, usage and frequency come from pickers or a medicine event, so a
                        // row is posted only after they have been chosen as well as typed in.
                        if (drugName!="" && direction!="" && frequency!="" && dose!="" && dosage!="" && days!=""){
                            // Passes isEdit along so the receiver can tell a new row from an
                            // edited one; sn on the item identifies the row.
                            EventUtil.post(EventUtil.RefreshPrescription(isEdit, mModel))
                            finish()
                        }else{
                            ToastUtils.showShort("请填写完全药品明细")
                        }
                    }
                }
            }
        }
        findViewById<TextView>(R.id.tvMedicine).setOnClickListener {
            // The medicine picked there is applied in onMessageEvent.
            SelectMedicineActivity.actionStart(it.context, SelectMedicineActivity.TYPE_TEMPLATE)
        }
        findViewById<TextView>(R.id.tvUsage).setOnClickListener {
            // Shows the dictionary list for the given code. The picked display name and code are
            // both stored on the item.
            mXPopupUtil?.showDicList(it.context,"请选择用法","DRUP_USE_PATHWAY",object : XPopupUtil.OnItemClickListener{
                override fun itemClick(name: String?, code: String?) {
                    mModel?.direction = name!!
                    mModel?.directionCode = code!!
                    findViewById<TextView>(R.id.tvUsage).text = name
                }

            })
        }
        findViewById<TextView>(R.id.tvFrequency).setOnClickListener {
            mXPopupUtil?.showDicList(it.context,"请选择频次","DRUG_USE_FREQUENCY",object : XPopupUtil.OnItemClickListener{
                override fun itemClick(name: String?, code: String?) {
                    mModel?.frequency = name!!
                    mModel?.frequencyCode = code!!
                    findViewById<TextView>(R.id.tvFrequency).text = name
                }

            })
        }
        // Recomputes the amount on every change to the quantity field, using the price currently
        // shown in tvPrice.
        findViewById<EditText>(R.id.etDosage).addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                val title = findViewById<TextView>(R.id.tvPrice).text.toString()
                // A blank price means no medicine has a price yet, so nothing is computed.
                if (title.trim()!=""){
                    //单价
                    val price = findViewById<TextView>(R.id.tvPrice).text.toString().substring(0,findViewById<TextView>(R.id.tvPrice).text.toString().length-1)
                    //数量
                    val dosage = findViewById<EditText>(R.id.etDosage).text.toString()
                    if (dosage.trim()!=""){
                        // Text that is not a number, such as ".", leaves the amount unchanged.
                        val count = findViewById<EditText>(R.id.etDosage).text.toString().toDoubleOrNull() ?: return
                        // A whole price multiplies directly, e.g. "12" with quantity 3 gives 36.0.
                        // A price such as "12.5" fails toInt, so the catch multiplies as doubles
                        // and rounds: 37.5.
                        try {
                            mModel?.amount = (price.toInt()*count)
                        }catch (e:Exception){
                            mModel?.amount = "${mDoubleFormat.format((price.toDouble()*count))}".toDouble()
                        }
                    }else{
                        // With the quantity cleared, the amount falls back to one unit's price.
                        mModel?.amount = price.toDouble()
                    }
                    findViewById<TextView>(R.id.tvAmount).text = mModel?.amount.toString()
                }
            }

        })
    }

    override fun onMessageEvent(event: MessageEvent) {
        super.onMessageEvent(event)
        // Only SelectMedicine events change this form; the base class handles every event first.
        if (event is EventUtil.SelectMedicine) {
            // Picking a new medicine overwrites name, price, units, id and options, but leaves
            // dose, quantity, days and remark as they are.
            mModel?.drugName = event.data.drugName
            mModel?.price = event.data.price
            // An empty dose unit in the event keeps the model's value; an empty spec or dosage unit
            // clears it.
            if (ObjectUtils.isNotEmpty(event.data.spec)){//可能没有规格
                mModel?.spec = event.data.spec
            }else{
                mModel?.spec = ""
            }
            if (ObjectUtils.isNotEmpty(event.data.doseUnit)){//可能没有剂量单位
                mModel?.doseUnit = event.data.doseUnit
            }
            if (ObjectUtils.isNotEmpty(event.data.dosageUnit)){//可能没有数量单位
                mModel?.dosageUnit = event.data.dosageUnit
            }else{
                mModel?.dosageUnit = ""
            }
            mModel?.drugId = event.data.drugId
            mModel?.drugDoseUnitOptions = event.data.drugDoseUnitOptions

            var title = SpannableString("剩余库存${event.stock}")

            mStock = event.stock
            findViewById<TextView>(R.id.tvMedicine).text = event.data.drugName
            findViewById<TextView>(R.id.tvSpec).text = event.data.spec
            findViewById<TextView>(R.id.tvPrice).text = "${event.data.price}元"
            var option:List<String>?=null
            // setOnClickListener replaces the earlier listener, so the picker now offers this
            // medicine's options. When the option string is empty, the earlier listener is
            // removed.
            if (ObjectUtils.isNotEmpty(event.data.drugDoseUnitOptions)){
                option = event.data.drugDoseUnitOptions.split("|")

                val list : MutableList<String>? = option?.toMutableList()

                findViewById<ImageView>(R.id.iv_jiliang).setOnClickListener {
                    mXPopupUtil?.showList(this,"请选择剂量单位",list?:throw NullPointerException(),object :OnSelectListener{
                        override fun onSelect(position: Int, text: String?) {
                            findViewById<TextView>(R.id.tvDoseUnit).text = text
                            mModel?.doseUnit = text!!
                        }
                    })
                }
            }else{
                findViewById<ImageView>(R.id.iv_jiliang).setOnClickListener(null)
            }

            // With no dose unit in the event, the first option becomes the default: "mg|g" gives
            // "mg".
            if (ObjectUtils.isEmpty(event.data.doseUnit)){//如果剂量也是空的 ： 那就取药品单位 第一个作为默认值
                // When both the dose unit and the options are empty, the earlier dose unit is
                // kept.
                if (ObjectUtils.isNotEmpty(event.data.drugDoseUnitOptions)){
                    option = event.data.drugDoseUnitOptions.split("|")

                    findViewById<TextView>(R.id.tvDoseUnit).text = option[0]

                    mModel?.doseUnit = option[0]
                }
            }else{
                findViewById<TextView>(R.id.tvDoseUnit).text = event.data.doseUnit
            }

            findViewById<TextView>(R.id.tvDosageUnit).text = event.data.dosageUnit
            // The price has changed, so the amount is recomputed from the current quantity, just
            // as the watcher does.
            val dosage = findViewById<EditText>(R.id.etDosage).text.toString()
            if (dosage.trim()!=""){
                // A quantity that is not a whole number makes toInt throw. The catch then
                // multiplies as doubles and rounds through mDoubleFormat, and text that cannot be
                // parsed counts as 0.0.
                try {
                    with(mModel){
                        this?.amount = (findViewById<EditText>(R.id.etDosage).text.toString().toInt()*event.data.price.toInt()).toDouble()
                    }
                }catch (e:Exception){
                    mModel?.apply {
                        amount = (
                                "${mDoubleFormat.format(((findViewById<EditText>(R.id.etDosage).text.toString().toDoubleOrNull() ?: 0.0)*event.data.price.toDouble()))}").toDouble()
                    }
                }
            }else{
                //获取数量
                mModel?.apply {
                    // With no quantity entered, the amount is one unit's price.
                    amount = event.data.price.toDouble()
                }
            }
            findViewById<TextView>(R.id.tvAmount).text = mModel?.amount?.toString()
        }
    }

    companion object {
        const val KEY_DATA = "KEY_DATA"
        const val KEY_IS_EDIT = "KEY_IS_EDIT"
        const val KEY_NUMBER = "KEY_NUMBER"
        /**
         * Pass data for editing; for a new row it may be null, since initUI creates the item. sn
         * defaults to 0.
         */
        fun actionStart(context: Context, isEdit: Boolean, data: EditDetailModel.RecipeItem?, sn: Int = 0) {
            val intent = Intent(context, AddTemplatePrescriptActivity::class.java)
            intent.putExtra(KEY_NUMBER, sn)
            intent.putExtra(KEY_IS_EDIT, isEdit)
            intent.putExtra(KEY_DATA, data)
            context.startActivity(intent)
        }
    }
}
