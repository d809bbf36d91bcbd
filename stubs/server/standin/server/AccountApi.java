// Stand-in for the app's account server: registration, login, SMS codes, passwords, the profile and feedback.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Account types on the wire: 0 common, 1 guest, 2 and 3 the two blogs, 4 phone, 6 QQ. Third-party
 * accounts log in with their account name and the fixed password the client sends.
 */
final class AccountApi {

	private final Store s;
	private final SecureRandom random = new SecureRandom();

	AccountApi(Store store) {
		this.s = store;
	}

	private static boolean isThirdParty(int type) {
		return type == 2 || type == 3 || type == 6;
	}

	private static String required(Request r, String key, String what) {
		String v = r.get(key);
		if (v == null || v.trim().length() == 0)
			throw new Answer.Failure(2, what + "不能为空");
		return v.trim();
	}

	/** REG: userName, passWord or password, accountType or AccountType, thirdpartyAccount. */
	Answer reg(Request r) {
		int type = r.getInt("accountType", r.getInt("AccountType", 0));
		String third = r.get("thirdpartyAccount");
		String name = r.has("userName") ? r.get("userName").trim() : (third == null ? null : third.trim());
		if (name == null || name.length() == 0)
			throw new Answer.Failure(2, "用户名不能为空");
		String pwd = r.has("passWord") ? r.get("passWord") : r.get("password");
		if (pwd == null || pwd.length() == 0)
			throw new Answer.Failure(2, "密码不能为空");
		if (s.userByName(name) != null)
			throw new Answer.Failure(100, "用户名已注册");
		if (type == 4) {
			if (third == null || !s.verifiedPhones.contains(third))
				throw new Answer.Failure(2, "请先验证手机号");
			if (s.userByPhone(third) != null)
				throw new Answer.Failure(100, "该手机号已注册");
		} else if (isThirdParty(type)) {
			if (third == null || third.length() == 0)
				throw new Answer.Failure(2, "第三方账号不能为空");
			if (s.userByThird(type, third) != null)
				throw new Answer.Failure(100, "该账号已注册");
		}
		Store.User u = new Store.User();
		u.id = s.newId();
		u.userName = name;
		u.password = pwd;
		u.accountType = type;
		if (type == 4) {
			u.phone = third;
			s.verifiedPhones.remove(third);
			s.smsCodes.remove(third);
		} else if (isThirdParty(type)) {
			u.thirdAccount = third;
		}
		s.users.put(u.id, u);
		JsonObject o = new JsonObject();
		o.addProperty("uid", u.id);
		return Answer.ok(o);
	}

	/** AUTH: username, password, accountType. Answers userId and authCode at the top level with UserInfoHttp. */
	Answer auth(Request r) {
		String name = required(r, "username", "用户名");
		int type = r.getInt("accountType", 0);
		Store.User u;
		if (isThirdParty(type)) {
			u = s.userByThird(type, name);
			if (u == null)
				throw new Answer.Failure(-3, "用户不存在");
		} else {
			u = s.userByName(name);
			if (u == null)
				u = s.userByPhone(name);
			if (u == null)
				throw new Answer.Failure(-3, "用户不存在");
			if (!u.password.equals(r.get("password")))
				throw new Answer.Failure(-4, "密码错误");
		}
		// one session per user: a new login ends the one before
		String code = UUID.randomUUID().toString().replace("-", "");
		s.sessions.put(u.id, code);
		JsonObject o = new JsonObject();
		o.addProperty("userId", u.id);
		o.addProperty("authCode", code);
		o.add("UserInfoHttp", Store.userInfo(u));
		return Answer.ok(o);
	}

	/**
	 * CHECK_THIRD_PARTY_ACCOUNT: account, accountType (4 phone, or a third-party type). checkResult
	 * 1 when already registered, with its user name; 2 when free, with a user name to suggest.
	 */
	Answer checkThirdpartyAccount(Request r) {
		String account = required(r, "account", "账号");
		int type = r.getInt("accountType", 0);
		Store.User u = type == 4 ? s.userByPhone(account) : s.userByThird(type, account);
		JsonObject o = new JsonObject();
		o.addProperty("accountType", type);
		if (u != null) {
			o.addProperty("checkResult", 1);
			o.addProperty("username", u.userName);
		} else {
			String suggestion = account;
			for (int i = 1; s.userByName(suggestion) != null; i++)
				suggestion = account + i;
			o.addProperty("checkResult", 2);
			o.addProperty("username", suggestion);
		}
		return Answer.ok(o);
	}

	/**
	 * SEND_VALI_DATE_CODE / SEND_VALIDATA_CODE: mobileNumber, unique (absent: registration, 1: bind,
	 * 2: find password). The code is printed on the console in place of the SMS gateway.
	 */
	Answer sendValidateCode(Request r) {
		String phone = required(r, "mobileNumber", "手机号");
		Store.User owner = s.userByPhone(phone);
		Integer unique = r.getInt("unique");
		if (unique == null && owner != null)
			throw new Answer.Failure(100, "该手机号已注册");
		if (unique != null && unique == 1 && owner != null && owner.id != Store.viewer(r))
			throw new Answer.Failure(100, "该手机号已被绑定");
		if (unique != null && unique == 2 && owner == null)
			throw new Answer.Failure(-3, "用户不存在");
		String code = String.format("%06d", random.nextInt(1000000));
		s.smsCodes.put(phone, code);
		System.out.println("SMS to " + phone + ": " + code);
		return Answer.ok();
	}

	private void checkCode(String phone, String code) {
		String expected = s.smsCodes.get(phone);
		if (expected == null || !expected.equals(code == null ? null : code.trim()))
			throw new Answer.Failure(2, "验证码错误");
	}

	/** CHECK_VALI_DATE_CODE: mobileNumber, validateCode. A checked number may then register. */
	Answer checkValidateCode(Request r) {
		String phone = required(r, "mobileNumber", "手机号");
		checkCode(phone, r.get("validateCode"));
		s.verifiedPhones.add(phone);
		return Answer.ok();
	}

	/**
	 * EDIT_PASSWORD: oldPwd, newPwd for the session user; or, with authType 3, authCode = the phone
	 * number and oldPwd = the SMS code sent to it.
	 */
	Answer editpasswd(Request r) {
		String newPwd = required(r, "newPwd", "新密码");
		if ("3".equals(r.get("authType"))) {
			String phone = required(r, "authCode", "手机号");
			Store.User u = s.userByPhone(phone);
			if (u == null)
				throw new Answer.Failure(-3, "用户不存在");
			checkCode(phone, r.get("oldPwd"));
			s.smsCodes.remove(phone);
			u.password = newPwd;
		} else {
			Store.User u = s.me(r);
			if (!u.password.equals(r.get("oldPwd")))
				throw new Answer.Failure(-4, "密码错误");
			u.password = newPwd;
		}
		return Answer.ok();
	}

	/** BIND_EMAIL: email. */
	Answer bindEmail(Request r) {
		Store.User u = s.me(r);
		String mail = required(r, "email", "邮箱");
		if (!mail.contains("@"))
			throw new Answer.Failure(2, "邮箱格式错误");
		u.mail = mail;
		return Answer.ok();
	}

	/** BIND_MOBILE: mobileNumber, validateCode (the code that SEND_VALIDATA_CODE with unique 1 sent). */
	Answer bindMobile(Request r) {
		Store.User u = s.me(r);
		String phone = required(r, "mobileNumber", "手机号");
		Store.User owner = s.userByPhone(phone);
		if (owner != null && owner != u)
			throw new Answer.Failure(100, "该手机号已被绑定");
		checkCode(phone, r.get("validateCode"));
		s.smsCodes.remove(phone);
		u.phone = phone;
		return Answer.ok();
	}

	/** DEVICE: deviceName, imei, imsi, netType, productType, version, channelId, sdkLevel. Kept, answered empty. */
	Answer device(Request r) {
		Map<String, String> d = new HashMap<String, String>(r.params);
		d.remove("authCode");
		s.devices.add(d);
		return Answer.ok();
	}

	/**
	 * MODIFY_USER_INFO and MODIFY_USER_PROPERTY: userId, authCode, authType as parts, every other
	 * field packed in value = k=v||k=v (already unpacked by the server). Answers the new ScoreRole.
	 */
	Answer modifyUserProperty(Request r) {
		Store.User u = s.me(r);
		if (r.params.containsKey("nickName"))
			u.nickName = r.get("nickName");
		if (r.getInt("gender") != null)
			u.gender = r.getInt("gender");
		if (r.params.containsKey("picId"))
			u.picId = r.getLong("picId");
		if (r.params.containsKey("signature"))
			u.signature = r.get("signature");
		if (r.params.containsKey("interest"))
			u.interest = r.get("interest");
		if (r.params.containsKey("addressId"))
			u.addressId = r.getInt("addressId");
		if (r.params.containsKey("backPicId"))
			u.userBg = r.getLong("backPicId");
		JsonObject o = new JsonObject();
		o.add("user", Store.userInfo(u));
		o.add("extInfo", s.extInfo(u, u.id));
		return Answer.ok(o);
	}

	/**
	 * FEEDBACK, also the maker's feedback service: the conversation of one feedback user, named by
	 * fbUser (the feedback SDK's id of the install), else by the sender's userId (0 when logged
	 * out). A content is added to it as the user's reply, or as the developer's with
	 * type=dev_reply. Answers the whole conversation, oldest first.
	 */
	Answer feedback(Request r) {
		String user = r.has("fbUser") ? r.get("fbUser") : String.valueOf(Store.viewer(r));
		List<Store.FeedbackReply> talk = s.feedback.computeIfAbsent(user, k -> new ArrayList<Store.FeedbackReply>());
		if (r.has("content")) {
			Store.FeedbackReply reply = new Store.FeedbackReply();
			reply.id = s.newId();
			reply.dev = "dev_reply".equals(r.get("type"));
			reply.content = r.get("content");
			reply.time = System.currentTimeMillis();
			talk.add(reply);
		}
		JsonArray replies = new JsonArray();
		for (Store.FeedbackReply reply : talk) {
			JsonObject o = new JsonObject();
			o.addProperty("id", String.valueOf(reply.id));
			o.addProperty("type", reply.dev ? "dev_reply" : "user_reply");
			o.addProperty("content", reply.content);
			o.addProperty("time", reply.time);
			replies.add(o);
		}
		JsonObject o = new JsonObject();
		o.add("replies", replies);
		return Answer.ok(o);
	}

	/** LOGIN_OUT: userId, authCode; ends that session. */
	Answer logout(Request r) {
		long uid = Store.viewer(r);
		if (uid != 0 && s.validSession(uid, r.get("authCode")))
			s.sessions.remove(uid);
		return Answer.ok();
	}
}
