/*
 * Stands in for the app server's database: users, products, holdings, trades, cards, messages and
 * money records kept in memory, seeded from backend/data.json. Interest and maturities are credited
 * lazily by settle(). Amounts are kept in cents, times in Unix seconds.
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Store {
	static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
	static final String[] BANKS = {"ICBC", "ABC", "BOC", "CCB", "COMM", "CMB"};
	static final String[] BANK_NAMES = {"工商银行", "农业银行", "中国银行", "建设银行", "交通银行", "招商银行"};
	static final long DAY = 86400;

	static class User { String id, username, mobile, email = "", password, paypass, truename = "", idcardno = "", state = "0", grade = "1", avatar = "", secret = "", inviter = ""; long money; }
	static class Product { String id, title, newdesc, organ, repaytype, rate, grade, imgs, code; int period, reserve, buyers; boolean codeonly; long principal, minquota, maxquota, sold, createtime, onlinetime; }
	static class Hold { String id, userid; Product p; long principal, bought, valuedate, applied; int paid; boolean ended, transferred; }
	static class Trade { String id, userid, paytype = "", tn; Product p; Hold h; long amount, time; boolean paid, done; }
	static class Card { String id, userid, cardno, cardtype, subbranch; }
	static class Msg { String id, userid, content; long time; boolean read; }
	static class Rsv { String userid; Product p; long time; }
	static class Flow { String userid, title, purpose; long money, time; boolean income, interest; }
	static class Wd { String id, userid, bank, cardno; long money, fee, time; }

	final JSONObject settings;
	final JSONArray ads;
	final List<User> users = new ArrayList<User>();
	final List<Product> products = new ArrayList<Product>();
	final List<Hold> holds = new ArrayList<Hold>();
	final List<Trade> trades = new ArrayList<Trade>();
	final List<Card> cards = new ArrayList<Card>();
	final List<Msg> msgs = new ArrayList<Msg>();
	final List<Rsv> rsvs = new ArrayList<Rsv>();
	final List<Flow> flows = new ArrayList<Flow>();
	final List<Wd> wds = new ArrayList<Wd>();
	final List<String[]> feedback = new ArrayList<String[]>();
	final Map<String, String> codes = new HashMap<String, String>();	// "reg:"/"reset:" + mobile -> sms code
	final Set<String> verified = new HashSet<String>();
	final Set<String> codesSent = new HashSet<String>();	// userid + ":" + productid
	int seq = 20000;

	Store() {
		try {
			InputStream in = Store.class.getClassLoader().getResourceAsStream("backend/data.json");
			JSONObject d = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
			long now = now();
			settings = d.getJSONObject("settings");
			ads = d.getJSONArray("ads");
			JSONArray a = d.getJSONArray("users");
			for (int i = 0; i < a.length(); i++) {
				JSONObject o = a.getJSONObject(i);
				User u = new User();
				u.id = o.getString("userid");
				u.username = o.getString("username");
				u.mobile = o.getString("mobile");
				u.password = o.getString("password");
				u.paypass = o.optString("paypass", u.password);
				u.email = o.optString("email");
				u.truename = o.optString("truename");
				u.idcardno = o.optString("idcardno");
				u.state = o.optString("state", "0");
				u.grade = o.optString("grade", "1");
				u.money = cents(o.optString("money", "0"));
				users.add(u);
				JSONArray c = o.optJSONArray("cards");
				for (int j = 0; c != null && j < c.length(); j++) {
					addCard(u, c.getJSONObject(j).getString("cardno"), c.getJSONObject(j).getString("cardtype"), c.getJSONObject(j).getString("subbranch"));
				}
			}
			a = d.getJSONArray("products");
			for (int i = 0; i < a.length(); i++) {
				JSONObject o = a.getJSONObject(i);
				Product p = new Product();
				p.id = o.getString("id");
				p.title = o.getString("title");
				p.newdesc = o.getString("newdesc");
				p.organ = o.getString("organ");
				p.repaytype = o.getString("repaytype");
				p.rate = o.getString("rate");
				p.period = o.getInt("period");
				p.grade = o.getString("grade");
				p.imgs = o.optString("imgs");
				p.reserve = o.optInt("reserve", 0);
				p.codeonly = o.optBoolean("codeonly", false);
				p.code = o.optString("code");
				p.principal = cents(o.getString("principal"));
				p.minquota = cents(o.getString("minquota"));
				p.maxquota = cents(o.getString("maxquota"));
				p.sold = cents(o.optString("sold", "0"));
				p.buyers = o.optInt("buyers", 0);
				p.createtime = now + o.optLong("create_in", -30 * DAY);
				p.onlinetime = now + o.optLong("online_in", -DAY);
				products.add(p);
			}
			a = d.getJSONArray("holds");
			for (int i = 0; i < a.length(); i++) {
				JSONObject o = a.getJSONObject(i);
				User u = user(o.getString("userid"));
				Product p = product(o.getString("product"));
				Trade t = newTrade(u, p, null, cents(o.getString("principal")));
				t.time = now + o.getLong("bought_in");
				Hold h = complete(t, false);
				if (o.has("transfer_in")) {
					h.applied = now + o.getLong("transfer_in");
				}
			}
			a = d.getJSONArray("reserves");
			for (int i = 0; i < a.length(); i++) {
				JSONObject o = a.getJSONObject(i);
				Rsv r = new Rsv();
				r.userid = o.getString("userid");
				r.p = product(o.getString("product"));
				r.time = now + o.getLong("time_in");
				rsvs.add(r);
			}
			a = d.getJSONArray("messages");
			for (int i = 0; i < a.length(); i++) {
				JSONObject o = a.getJSONObject(i);
				msg(o.getString("userid"), o.getString("content")).time = now + o.getLong("time_in");
			}
			settle(false);	// the seed balances already hold what fell due before the server started
		} catch (JSONException e) {
			throw new RuntimeException("backend/data.json: " + e.getMessage(), e);
		}
	}

	static byte[] readAll(InputStream in) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			for (int n; (n = in.read(b)) > 0; ) {
				out.write(b, 0, n);
			}
			in.close();
			return out.toByteArray();
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
	}

	// ---- formats ----
	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	static String fmt(String pattern, long sec) {
		SimpleDateFormat f = new SimpleDateFormat(pattern);
		f.setTimeZone(TimeZone.getTimeZone(ZONE));
		return f.format(new Date(sec * 1000));
	}

	static String date(long sec) {
		return fmt("yyyy-MM-dd", sec);
	}

	static String time(long sec) {
		return fmt("yyyy-MM-dd HH:mm:ss", sec);
	}

	static String m(long cents) {
		return BigDecimal.valueOf(cents, 2).toPlainString();
	}

	static long cents(String yuan) {
		return new BigDecimal(yuan.trim()).setScale(2, RoundingMode.HALF_UP).unscaledValue().longValue();
	}

	static long round(double cents) {
		return Math.round(cents);
	}

	static long addMonths(long sec, int n) {
		return Instant.ofEpochSecond(sec).atZone(ZONE).plusMonths(n).toEpochSecond();
	}

	static String mode(Product p) {
		return p.repaytype.equals("2") ? "按月付息，到期还本" : "到期还本付息";
	}

	static String bankName(String code) {
		for (int i = 0; i < BANKS.length; i++) {
			if (BANKS[i].equals(code)) {
				return BANK_NAMES[i];
			}
		}
		return code;
	}

	String nextId() {
		return String.valueOf(++seq);
	}

	// ---- look-ups ----
	User user(String id) {
		for (User u : users) {
			if (u.id.equals(id)) {
				return u;
			}
		}
		return null;
	}

	User userByLogin(String name) {
		for (User u : users) {
			if (u.username.equals(name) || u.mobile.equals(name) || (u.email.length() > 0 && u.email.equals(name))) {
				return u;
			}
		}
		return null;
	}

	Product product(String id) {
		for (Product p : products) {
			if (p.id.equals(id)) {
				return p;
			}
		}
		return null;
	}

	Hold hold(String id) {
		for (Hold h : holds) {
			if (h.id.equals(id)) {
				return h;
			}
		}
		return null;
	}

	/** The user's current holdings, newest first. */
	List<Hold> holds(User u) {
		List<Hold> l = new ArrayList<Hold>();
		for (Hold h : holds) {
			if (!h.ended && h.userid.equals(u.id)) {
				l.add(h);
			}
		}
		Collections.sort(l, new Comparator<Hold>() {
			@Override
			public int compare(Hold a, Hold b) {
				return Long.compare(b.bought, a.bought);
			}
		});
		return l;
	}

	List<Hold> listings() {
		List<Hold> l = new ArrayList<Hold>();
		for (int i = holds.size() - 1; i >= 0; i--) {
			if (!holds.get(i).ended && transferState(holds.get(i)).equals("yes")) {
				l.add(holds.get(i));
			}
		}
		return l;
	}

	boolean reserved(User u, Product p) {
		for (Rsv r : rsvs) {
			if (r.p == p && r.userid.equals(u.id)) {
				return true;
			}
		}
		return false;
	}

	// ---- products ----
	long left(Product p) {
		return p.principal - p.sold;
	}

	int progress(Product p) {
		return (int) (p.sold * 100 / p.principal);
	}

	int buynum(Product p) {
		Set<String> s = new HashSet<String>();
		for (Trade t : trades) {
			if (t.done && t.p == p && t.h == null) {
				s.add(t.userid);
			}
		}
		return p.buyers + s.size();
	}

	// ---- holdings ----
	long enddate(Hold h) {
		return addMonths(h.valuedate, h.p.period);
	}

	int leftday(Hold h) {
		return (int) Math.max(0, (enddate(h) - now() + DAY - 1) / DAY);
	}

	int holdProgress(Hold h) {
		long all = enddate(h) - h.valuedate, gone = now() - h.valuedate;
		return (int) Math.max(0, Math.min(100, gone * 100 / all));
	}

	long monthly(Hold h) {
		return round(h.principal * Double.parseDouble(h.p.rate) / 1200);
	}

	long totalInterest(Hold h) {
		return h.p.repaytype.equals("2") ? monthly(h) * h.p.period : round(h.principal * Double.parseDouble(h.p.rate) * h.p.period / 1200);
	}

	long interestDue(Hold h) {
		return h.p.repaytype.equals("2") ? monthly(h) * (h.p.period - h.paid) : (h.paid == h.p.period ? 0 : totalInterest(h));
	}

	/** What the debt is worth now: principal plus the interest run up since the last payment. */
	long value(Hold h) {
		long since = Math.max(h.valuedate, addMonths(h.valuedate, h.p.repaytype.equals("2") ? h.paid : 0));
		long days = Math.max(0, (now() - since) / DAY);
		return h.principal + round(h.principal * Double.parseDouble(h.p.rate) * days / 36500);
	}

	/** "no" not applied; "apply" under review; "yes" listed for sale. */
	String transferState(Hold h) {
		if (h.applied == 0) {
			return "no";
		}
		return now() < h.applied + settings.optLong("transferReviewSeconds", 60) ? "apply" : "yes";
	}

	String imgs(Hold h) {
		String s = (h.p.imgs.contains("tuijian") ? "tuijian" : "putong") + "," + h.p.grade;
		for (String t : h.p.imgs.split(",")) {
			if (t.length() > 0 && !t.equals("tuijian")) {
				s += "," + t;
			}
		}
		return h.transferred ? s + ",zhuanrang" : s;
	}

	/** Credits interest and returns principal for every payment date that has passed. */
	void settle(boolean credit) {
		long now = now();
		for (Hold h : holds) {
			int n = h.p.period;
			while (!h.ended && h.paid < n && addMonths(h.valuedate, h.paid + 1) <= now) {
				h.paid++;
				long due = addMonths(h.valuedate, h.paid);
				long interest = h.p.repaytype.equals("2") ? monthly(h) : (h.paid == n ? totalInterest(h) : 0);
				if (interest > 0) {
					flow(h.userid, "收益：" + h.p.title, interest, true, due, credit).interest = true;
				}
				if (h.paid == n) {
					flow(h.userid, "本金回款：" + h.p.title, h.principal, true, due, credit);
					h.ended = true;
				}
			}
		}
	}

	// ---- records ----
	Flow flow(String userid, String purpose, long money, boolean income, long time, boolean credit) {
		Flow f = new Flow();
		f.userid = userid;
		f.purpose = purpose;
		f.title = purpose.substring(purpose.indexOf('：') + 1);
		f.money = money;
		f.income = income;
		f.time = time;
		flows.add(f);
		if (credit) {
			user(userid).money += income ? money : -money;
		}
		return f;
	}

	Msg msg(String userid, String content) {
		Msg m = new Msg();
		m.id = nextId();
		m.userid = userid;
		m.content = content;
		m.time = now();
		msgs.add(m);
		return m;
	}

	/** A product's reserve code reaches the user's inbox once. */
	void sendCode(User u, Product p) {
		if (p.code.length() > 0 && codesSent.add(u.id + ":" + p.id)) {
			msg(u.id, "您的“" + p.title + "”预约码为 " + p.code + " ，点击预约码即可复制，请在预约页面粘贴使用。");
		}
	}

	Card addCard(User u, String cardno, String cardtype, String subbranch) {
		Card c = new Card();
		c.id = nextId();
		c.userid = u.id;
		c.cardno = cardno;
		c.cardtype = cardtype;
		c.subbranch = subbranch;
		cards.add(c);
		return c;
	}

	long frozen(User u) {
		long sum = 0;
		for (Wd w : wds) {
			if (w.userid.equals(u.id) && withdrawing(w)) {
				sum += w.money;
			}
		}
		return sum;
	}

	boolean withdrawing(Wd w) {
		return now() < w.time + settings.optLong("withdrawSeconds", 3600);
	}

	Trade newTrade(User u, Product p, Hold h, long amount) {
		Trade t = new Trade();
		t.id = nextId();
		t.userid = u.id;
		t.p = p;
		t.h = h;
		t.amount = amount;
		t.time = now();
		trades.add(t);
		return t;
	}

	/** Carries out a paid trade: a new holding of the product, or the listed holding changes hands.
	 * A balance payment is booked in the cash flow; a card payment leaves the balance alone. */
	Hold complete(Trade t, boolean credit) {
		boolean balance = t.paytype.equals("balance");
		t.done = true;
		if (t.h == null) {
			Hold h = new Hold();
			h.id = nextId();
			h.userid = t.userid;
			h.p = t.p;
			h.principal = t.amount;
			h.bought = t.time;
			h.valuedate = t.time + DAY;
			holds.add(h);
			t.p.sold += t.amount;
			if (balance || !credit) {
				flow(t.userid, "购买：" + t.p.title, t.amount, false, t.time, credit);
			}
			return h;
		}
		Hold h = t.h;
		flow(h.userid, "债权转让：" + h.p.title, t.amount, true, t.time, credit);
		if (balance || !credit) {
			flow(t.userid, "购买转让债权：" + h.p.title, t.amount, false, t.time, credit);
		}
		h.userid = t.userid;
		h.applied = 0;
		h.transferred = true;
		h.bought = t.time;
		return h;
	}
}
