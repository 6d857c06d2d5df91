/*
 * Parses the doctor's account amounts (frozen, withdrawable and being withdrawn) from a server
 * object, keeping each one as the string it arrives as. Any JSONException raised while reading a
 * key is rethrown as DataParseException.
 */
package net.belrirel.doctor.expert.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 账户金额(冻结、可提现、提现中)
 */
public class AccountInfo extends XtomObject {
	/**
	 * The amounts are held as strings, so callers format or convert them themselves.
	 */
	private String blockfee;
	private String cashingfee;
	private String withdrawfee;

	public AccountInfo(JSONObject jsonObject) throws DataParseException {
		try {
			blockfee = get(jsonObject, "blockfee");
			cashingfee = get(jsonObject, "cashingfee");
			withdrawfee = get(jsonObject, "withdrawfee");
		} catch (JSONException e) {
			throw new DataParseException(e);
		}
	}

	public String getBlockfee() {
		return blockfee;
	}

	public String getCashingfee() {
		return cashingfee;
	}

	public String getWithdrawfee() {
		return withdrawfee;
	}
}
