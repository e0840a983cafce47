/*
 * Shows one prescription's details and the actions allowed on it. actionStart packs the ids, flags
 * and status into intent extras, and getIntentData reads them back. initUI then wires the fold
 * toggle and the medicine list and calls getDetail. getDetail fills the views from the server
 * JSON, rebuilds the overflow menu from the returned status, adds the signed-file link and then
 * loads the diagnosis through getZXDetial. Cancel and recall post a RefreshPrescriptionDetail
 * event and finish on success, and any instance that receives that event reloads through
 * getDetail. mRecipeNum, mStatus and mIsWest are overwritten by getDetail and read by the click
 * handlers when the user taps.
 */
package com.syrinor.onlinehospital.ui.common.ui

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.ToastUtils
import com.syrinor.onlinehospital.Global
import com.syrinor.onlinehospital.R
import com.syrinor.onlinehospital.base.ApiResponseBase
import com.syrinor.onlinehospital.base.BaseActivity
import com.syrinor.onlinehospital.base.XHttpCallBack
import com.syrinor.onlinehospital.base.adapter.BaseRecyclerAdapter
import com.syrinor.onlinehospital.base.callback.XCallBack
import com.syrinor.onlinehospital.base.event.MessageEvent
import com.syrinor.onlinehospital.ui.core.ui.prescription.EditPrescriptionActivity
import com.syrinor.onlinehospital.ui.core.ui.prescription.TbsWebviewActivity
import com.syrinor.onlinehospital.ui.core.ui.prescription.adapter.MedicineAdapter
import com.syrinor.onlinehospital.ui.core.ui.prescription.api.PrescriptionApi
import com.syrinor.onlinehospital.ui.core.ui.prescription.model.DiagnosisDetailModel
import com.syrinor.onlinehospital.ui.core.ui.prescription.model.EditDetailModel
import com.syrinor.onlinehospital.ui.core.ui.prescription.model.PrescriptionDetailModel
import com.syrinor.onlinehospital.ui.core.ui.prescription.model.SignedFileInfoModel
import com.syrinor.onlinehospital.util.DialogUtil
import com.syrinor.onlinehospital.util.EventUtil
import com.syrinor.onlinehospital.util.GlideUtil
import com.syrinor.onlinehospital.util.TextUtil
import com.syrinor.onlinehospital.view.ListPopWindow
import com.syrinor.onlinehospital.view.RefundDialog
import kotlinx.android.synthetic.main.activity_prescription_details.*

class PrescriptionDetailActivity : BaseActivity() {
	var mType: Int = 0
	var mLastID: String = ""
	// Gates the edit action: even when status lists "编辑", clicking it does nothing unless the
	// launcher passed canEdit true.
	var mCanEdit: Boolean = false
	// Starts false, so the first tap on rl_open expands ll_fold and the next tap collapses it.
	var mIsOpenLl = false
	internal var mMedicineAdapter: MedicineAdapter? = null
	// The adapter holds this same list, so getDetail clears and refills it in place and then calls
	// update instead of creating a new adapter.
	var mMedicineList = ArrayList<EditDetailModel.RecipeItem>()
	// Starts as the intent value and is replaced by the server's recipeNum in getDetail. The sign
	// and edit handlers read it at click time, so after loading they use the server value.
	var mRecipeNum = ""
	// itemClick matches on these exact strings, so a label changed here must also change there.
	var mMenuTitleList = ArrayList<String>()
	// Only a default until extras are read. initMenu reacts to -2, 0 and 1, so any other value
	// adds no status-driven items.
	var mStatus = -3
	var mPatientId: String? = ""
	var mInquiryId: String? = ""
	var mItemId: String? = ""
	var mPayOrderId: String? = ""


	//是否可申请退款
	var mCanRefund: Boolean = false

	//是否是西药
	var mIsWest: Boolean = false
	override fun contentLayoutID(): Int {
		return R.layout.activity_prescription_details
	}

	// A null bundle makes the first line throw NullPointerException. Absent keys fall back to the
	// Bundle defaults (false, 0), and absent strings fall back to "" through the elvis.
	override fun getIntentData(extras: Bundle?) {
		mCanEdit = extras?.getBoolean(KEY_EDIT) ?: throw NullPointerException()
		mType = extras?.getInt(KEY_TYPE) ?: throw NullPointerException()
		mLastID = extras?.getString(KEY_ID) ?: ""
		mPatientId = extras?.getString(KEY_PATIENT_ID) ?: ""
		mInquiryId = extras?.getString(KEY_INQUIRY_ID) ?: ""
		mItemId = extras?.getString(KEY_ITEM_ID) ?: ""
		mPayOrderId = extras?.getString(KEY_PAY_ORDER_ID) ?: ""
		mStatus = extras.getInt(KEY_STATUS)
		mRecipeNum = extras?.getString(KEY_RECIOE_NUM) ?: ""

		// If reading the refund flag fails, only the stack trace is printed and mCanRefund keeps
		// false.
		try {
			mCanRefund = extras?.getBoolean(KEY_CAN_REFUND) ?: throw NullPointerException()
		} catch (e: Exception) {
			e.printStackTrace()
		}

	}

	override fun initUI() {
		bindTitle("")
		SetShowLeftTextClick("处方详情")
		rl_open.setOnClickListener {
			if (mIsOpenLl) {
				mIsOpenLl = false
				ll_fold.visibility = View.GONE
				tv_open.text = "展开"
				iv_open.setImageResource(R.mipmap.icon_down)

			} else {
				tv_open.text = "收起"
				iv_open.setImageResource(R.mipmap.icon_up)

				mIsOpenLl = true
				ll_fold.visibility = View.VISIBLE
			}
		}

		// Dismissed in getDetail: at once on failure, or 500 ms after a success callback.
		showLoading()
		mMedicineAdapter = MedicineAdapter(this, mMedicineList)
		fvMedicine.setAdapter(mMedicineAdapter)
		getDetail()
	}

	// Starts from a cleared list because getDetail calls this again on every refresh. For example,
	// status 0 with refund allowed gives refund, edit and cancel. Status 1 gives cancel and
	// recall, plus refund if allowed.
	private fun initMenu() {
		mMenuTitleList.clear()
		if (mCanRefund) {
			mMenuTitleList.add("申请退款")
		}
		if (mStatus == -2 || mStatus == 0) {
			mMenuTitleList.add("编辑")
		}
		if (mStatus == -2 || mStatus == 0 || mStatus == 1) {
			mMenuTitleList.add("取消")
		}
		if (mStatus == 1) {
			mMenuTitleList.add("撤回")
		}
		// The icon is set only when there is at least one label, but the click listener below is
		// attached whatever the count.
		if (mMenuTitleList.size > 0) {
			base_right_iv1.setImageResource(R.mipmap.more)

		}
		// The ids, mCanEdit and the menu list are read when the icon is tapped, so values reloaded
		// later are the ones used.
		base_right_iv1.setOnClickListener {
			val listPop = ListPopWindow(it.context)
			listPop.setData(mMenuTitleList)
			listPop.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClick<String> {
				override fun itemClick(position: Int, text: String) {
					if ("编辑" == text) {
						if (mCanEdit) {
							// Global.userInfo must be non-null here, or the !! throws.
							if (Global.userInfo!!.cfgs.caUsed == "1") {
								EditPrescriptionActivity.actionStart(it.context, mLastID, mPatientId, mInquiryId, mItemId, true, mIsWest, mRecipeNum)

							} else {
								EditPrescriptionActivity.actionStart(it.context, mLastID, mPatientId, mInquiryId, mItemId, true, mIsWest, mRecipeNum)

							}
						}
					} else if ("取消" == text) {
						// Asks for confirmation first. On a successful response the event makes
						// listening screens reload and this one closes. The server message is
						// toasted whether success is true or false.
						DialogUtil.showConfirmationDialog(it.context, "确定", "确定取消处方吗？", object : DialogUtil.OnConfirmCallback {
							override fun onConfirm() {
								PrescriptionApi.cancelById(mLastID, object : XHttpCallBack<ApiResponseBase<String>>() {
									override fun onSuccess(result: ApiResponseBase<String>?) {
										if (result!!.success) {
											EventUtil.post(EventUtil.RefreshPrescriptionDetail(1))
											finish()
										}
										ToastUtils.showShort(result.msg)
									}

									override fun onFailure(e: Throwable?) {
										ToastUtils.showShort(e?.message ?: "取消失败")
									}
								})

							}

							override fun onCancel(dialog: DialogInterface?) {

							}
						})

					} else if ("申请退款" == text) {
						// Uses the pay order id from the intent, which is "" when none was passed.
						RefundDialog.build(it.context, mPayOrderId)
					}
					else if ("撤回"==text){
						// Same flow as cancel, but it calls the recall endpoint.
						DialogUtil.showConfirmationDialog(it.context, "确定", "确定撤回处方吗？", object : DialogUtil.OnConfirmCallback {
							override fun onConfirm() {
								PrescriptionApi.recall(mLastID, object : XHttpCallBack<ApiResponseBase<String>>() {
									override fun onSuccess(result: ApiResponseBase<String>?) {
										if (result!!.success) {
											EventUtil.post(EventUtil.RefreshPrescriptionDetail(1))
											finish()
										}
										ToastUtils.showShort(result.msg)
									}

									override fun onFailure(e: Throwable?) {
										ToastUtils.showShort(e?.message ?: "撤回失败")
									}
								})

							}

							override fun onCancel(dialog: DialogInterface?) {

							}
						})
					}
					// The popup closes right after any click, before any request started above has
					// answered.
					listPop.dismiss()

				}

			})
			listPop.showAsDropDown(it)
		}
	}

	// Adds the right-side link only when recipeCaInfoId is non-empty. The request uses mRecipeNum
	// as it stands when clicked.
	private fun showSign(recipeCaInfoId: String?) {
		if (ObjectUtils.isNotEmpty(recipeCaInfoId)) {
			SetShowRightText2Click("查看签署")
			rightText2!!.setOnClickListener {
				//签名
				PrescriptionApi.getSignedFileInfo(mRecipeNum, object : XCallBack {
					override fun success(result: String, msg: String?) {
						LogUtils.e(result)
						val signedFileInfoModel = GsonUtils.fromJson(result, SignedFileInfoModel::class.java)
						// The web view opens only when success is true and both data and
						// signedFileId are non-empty. Any other result shows a toast instead.
						if (signedFileInfoModel.success && ObjectUtils.isNotEmpty(signedFileInfoModel.data)
								&& ObjectUtils.isNotEmpty(signedFileInfoModel.data.signedFileId)) {
							TbsWebviewActivity.actionStart(this@PrescriptionDetailActivity,
									GlideUtil.getRealUrl(signedFileInfoModel.data.signedFileId), signedFileInfoModel.data.signedFileName)
						} else {
							ToastUtils.showShort("暂无签署文件")
						}
					}

					override fun fail(reason: String?) {
						ToastUtils.showShort(reason)
					}

				})
			}
		}

	}

	override fun initCallback() {
	}

	fun getDetail() {

		// Success here means the HTTP call returned. model.success decides whether the views are
		// filled, and the loading dismissal below runs in both cases.
		PrescriptionApi.getDetail(mLastID, object : XCallBack {
			override fun success(result: String, msg: String?) {
				val model = GsonUtils.fromJson(result, PrescriptionDetailModel::class.java)
				if (model.success) {
					mRecipeNum = model.data.recipeNum
					// recipeType 1 puts the adapter in west mode. Any other value shows the
					// dose-count and decoction rows, which stay as laid out for type 1.
					if (model.data.recipeType == 1) {
						mMedicineAdapter!!.setIsWest(true)
						mIsWest = true
					} else {
						mMedicineAdapter!!.setIsWest(false)
						tvDoseNum.visibility = View.VISIBLE
						tvDecoctRegimenMethod.visibility = View.VISIBLE
						tvDoseNum.text = "共剂数：" + model.data.doseNum
						tvDecoctRegimenMethod.text = "煎法服法：" + model.data.decoctRegimenMethod

						mIsWest = false
					}

					// Status must be stored before initMenu, which builds the labels from it.
					mStatus = model.data.status
					initMenu()
					showSign(model.data.recipeCaInfoId)
					tvDate.text = "诊断时间：" + model.data.diagnosticTime
					tvRecipeNum.text = model.data.recipeNum
					tvName.text = "姓名：" + model.data.name
					tvDiagnosticTime.text = "开处方时间：" + model.data.times
					// A null symptom shows "-" instead of the text "null".
					tvSymptom.text = if (model.data.symptom == null) "主诉：-" else "主诉：" + model.data.symptom

					// Only the exact mark "T" counts as an allergy. Any other value, including
					// null, hides the explanation row.
					if (model.data.allergicHistoryMark == "T") {
						tvIsAllergy.text = "有无过敏经历：有"
						tvAllergy.text = "过敏经历说明：" + (model.data.allergicHistory ?: "")

					} else {

						tvIsAllergy.text = "有无过敏经历：无"
						tvAllergy.visibility = View.GONE

					}
					//现病史
					tv_phi.text = "现病史：" + (model.data.phi ?: "")
					//既往史
					tv_preMedicalHis.text = "既往史：" + (model.data.preMedicalHis ?: "")

					//辅助检查项目
					tv_auxiliaryInspectionItems.text = "辅助检查项目：" + (model.data.auxiliaryInspectionItems ?: "")
					//辅助检查结果
					tv_auxiliaryInspectionResults.text = "辅助检查结果：" + (model.data.auxiliaryInspectionResults ?: "")

					tvSex.text = "性别：" + when (model.data.sex) {
						1 -> "男"
						2 -> "女"
						else -> "暂无信息"
					}
					// An empty or zero age falls back to months. For example, age 0 and ageMonth 8
					// gives "年龄：8个月", while age 3 gives "年龄：3岁".
					if (ObjectUtils.isEmpty(model.data.age) || model.data.age == 0) {
						tvAge.text = "年龄：" + model.data.ageMonth + "个月"
					} else {

						tvAge.text = "年龄：" + model.data.age + "岁"
					}
					tvRemark.text = "诊断说明：" + (if (ObjectUtils.isEmpty(model.data.diagnosticDescription)) "无" else model.data.diagnosticDescription)
					tvDoctor.text = "医师：" + model.data.doctorName
					tvAmount.text = "金额：" + model.data.amount + "元"

					mMedicineList.clear()
					// On success recipeItemList must be non-null, or the !! throws.
					mMedicineList.addAll(model.data.recipeItemList!!)
					mMedicineAdapter?.update()
					// Runs only after a successful detail response. It uses the server's
					// patientInquiryId, not mInquiryId from the intent.
					getZXDetial(model.data.patientInquiryId)
				}
				// If Global.handler is null, the safe call skips this and the loading indicator
				// stays visible.
				Global.handler?.postDelayed({
					dismissLoading()
				}, 500)
			}

			override fun fail(reason: String?) {
				ToastUtils.showShort(reason)
				dismissLoading()
			}
		})
	}

	// Type 1 fills and shows the Chinese-medicine section and hides the western one. Any other
	// non-empty type does the reverse. A failure, an unsuccessful response or an empty type leaves
	// both sections as laid out.
	fun getZXDetial(patientInquiryId: String) {
		PrescriptionApi.diagnosisDetail(false, patientInquiryId, object : XCallBack {
			override fun success(result: String, msg: String?) {
				val model = GsonUtils.fromJson(result, DiagnosisDetailModel::class.java)
				if (ObjectUtils.isNotEmpty(model)&&model.success&&ObjectUtils.isNotEmpty(model.data.type)){

					if (model.data.type == 1) {
						//中医
						tv_zhubing.text = "中医主病：" + TextUtil.getFillText(model.data.chineseMainDiseaseName)
						tv_zhuzheng.text = "中医主症：" + TextUtil.getFillText(model.data.chineseMainSymptomName)
						tv_qita_bing.text = "中医其他病：" + TextUtil.getFillText(model.data.chineseOtherDiseaseName)
						tv_qita_zheng.text = "中医其他症：" + TextUtil.getFillText(model.data.chineseOtherSymptomName)
						ll_xiyi.visibility = View.GONE
						ll_zhongyi.visibility = View.VISIBLE

					} else {
						//西医
						tv_zhuyao_zhenduan.text =
							"西医主要诊断：" + TextUtil.getFillText(model.data.westernMainDiagnosticName)
						tv_qita_zhenduan.text =
							"西医其他诊断：" + TextUtil.getFillText(model.data.westernOtherDiagnosticName)

						ll_xiyi.visibility = View.VISIBLE
						ll_zhongyi.visibility = View.GONE
					}
				}
			}

			override fun fail(reason: String?) {
			}

		})
	}

	// Any RefreshPrescriptionDetail event triggers a full reload, including one this screen posts
	// just before it finishes.
	override fun onMessageEvent(event: MessageEvent) {
		super.onMessageEvent(event)
		when (event) {
			is EventUtil.RefreshPrescriptionDetail -> {
				getDetail()
			}
		}
	}

	// getIntentData reads through these same constants, so the string values only need to stay
	// unique, not match their names.
	companion object {
		const val KEY_EDIT = "KEY_EDIT"
		const val KEY_TYPE = "KEY_TYPE"
		const val KEY_ID = "KEY_ID"
		const val KEY_PAY_ORDER_ID = "KEY_payOrderId"
		const val KEY_PATIENT_ID = "KEY_PATIENT_ID"
		const val KEY_INQUIRY_ID = "KEY_INQUIRY_ID"
		const val KEY_RECIOE_NUM = "KEY_RECIOE_NUM"
		const val KEY_ITEM_ID = "KEY_ITEM_ID"
		const val KEY_CAN_REFUND = "KEY_CAN_REFUND"
		const val KEY_STATUS = "KEY_STATUS"

		/**
		 * The extras are written with the types getIntentData reads: Boolean for edit and refund,
		 * Int for type and status, String for the rest. Null ids become "" when they are read
		 * back.
		 */
		fun actionStart(
			context: Context, canEdit: Boolean, type: Int, id: String?,
			patientId: String?, inquiryId: String?, itemId: String?, canApplyRefund: Boolean, payOrderId: String?,
			status: Int,recipeNum:String
		) {

			val intent = Intent(context, PrescriptionDetailActivity::class.java)
			intent.putExtra(KEY_EDIT, canEdit)
			intent.putExtra(KEY_TYPE, type)
			intent.putExtra(KEY_ID, id)
			intent.putExtra(KEY_PATIENT_ID, patientId)
			intent.putExtra(KEY_INQUIRY_ID, inquiryId)
			intent.putExtra(KEY_ITEM_ID, itemId)
			intent.putExtra(KEY_CAN_REFUND, canApplyRefund)
			intent.putExtra(KEY_PAY_ORDER_ID, payOrderId)
			intent.putExtra(KEY_STATUS, status)
			intent.putExtra(KEY_RECIOE_NUM, recipeNum)
			context.startActivity(intent)
		}
	}
}
