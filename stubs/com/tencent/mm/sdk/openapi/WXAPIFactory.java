// Stand-in for the old WeChat open SDK (com.tencent.mm.sdk.*): the registry serves only the newer
// com.tencent.mm.opensdk.* packages. Nothing talks to WeChat.
// - isWXAppInstalled(): whether the package com.tencent.mm is installed (PackageManager).
// - registerApp(appId): true. sendReq(req): stored in WXAPIFactory.lastReq (test hook), true.
// - handleIntent(intent, handler) reads these extras (the stand-in's own format), so a test can start
//   WXEntryActivity as WeChat would:
//     "_wxapi_command_type"          int: 3 or 4 -> handler.onReq(a BaseReq of that type);
//                                    any other type > 0 -> handler.onResp(a BaseResp of that type;
//                                    2 gives a SendMessageToWX.Resp); absent/0 -> nothing, false
//     "_wxapi_baseresp_errcode"      int (BaseResp.errCode, default 0 = ERR_OK)
//     "_wxapi_baseresp_errstr"       String (BaseResp.errStr)
//     "_wxapi_baseresp_transaction"  String (BaseResp.transaction)
//     "_wxapi_basereq_transaction"   String (BaseReq.transaction)
//   WXAPIFactory.fillResp(intent, errCode) puts a send-message response (type 2) with that errCode.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {
	public static final String EXTRA_COMMAND_TYPE = "_wxapi_command_type";
	public static final String EXTRA_RESP_ERRCODE = "_wxapi_baseresp_errcode";
	public static final String EXTRA_RESP_ERRSTR = "_wxapi_baseresp_errstr";
	public static final String EXTRA_RESP_TRANSACTION = "_wxapi_baseresp_transaction";
	public static final String EXTRA_REQ_TRANSACTION = "_wxapi_basereq_transaction";

	/** The last request passed to any IWXAPI.sendReq in this process (null when none). */
	public static volatile BaseReq lastReq;

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new Api(context);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new Api(context);
	}

	/** Makes intent look like WeChat's answer to a sent message, with the given errCode. */
	public static Intent fillResp(Intent intent, int errCode) {
		return intent.putExtra(EXTRA_COMMAND_TYPE, SendMessageToWX.TYPE).putExtra(EXTRA_RESP_ERRCODE, errCode);
	}

	private static final class Api implements IWXAPI {
		private final Context context;

		Api(Context context) {
			this.context = context;
		}

		@Override
		public boolean registerApp(String appId) {
			return true;
		}

		@Override
		public boolean isWXAppInstalled() {
			try {
				context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}

		@Override
		public boolean sendReq(BaseReq req) {
			lastReq = req;
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || handler == null) return false;
			final int type;
			try {
				type = intent.getIntExtra(EXTRA_COMMAND_TYPE, 0);
			} catch (RuntimeException e) { // unparcelable extras
				return false;
			}
			if (type <= 0) return false;
			if (type == 3 || type == 4) {
				BaseReq req = new BaseReq() {
					@Override
					public int getType() {
						return type;
					}
				};
				req.transaction = intent.getStringExtra(EXTRA_REQ_TRANSACTION);
				handler.onReq(req);
				return true;
			}
			BaseResp resp = type == SendMessageToWX.TYPE ? new SendMessageToWX.Resp() : new BaseResp() {
				@Override
				public int getType() {
					return type;
				}
			};
			resp.errCode = intent.getIntExtra(EXTRA_RESP_ERRCODE, BaseResp.ErrCode.ERR_OK);
			resp.errStr = intent.getStringExtra(EXTRA_RESP_ERRSTR);
			resp.transaction = intent.getStringExtra(EXTRA_RESP_TRANSACTION);
			handler.onResp(resp);
			return true;
		}
	}
}
