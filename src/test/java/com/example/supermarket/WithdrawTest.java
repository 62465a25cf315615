/*
 * Robolectric tests walk the withdrawal screens that start at TakeMoneyActivity, seeding the
 * logged-in member's cards and payments in server.store and checking the screens and then the
 * store's balance and cards. takeMoney opens the entry screen with a balance and rule text in its
 * extras; the same button then leads to the saved-card list when the member has cards, and to the
 * new-card form when there are none. cardForm, pickBank and newCardForm chain the following
 * screens by building each one from the intent the previous screen started. submitted taps 提现
 * while capturing System.out, so tests can check that card numbers never reach the log.
 * failsWithoutNetworkOrServer leaves the server stopped.
 */
package com.example.supermarket;

import static com.example.supermarket.ProfileTest.click;
import static com.example.supermarket.ProfileTest.next;
import static com.example.supermarket.ProfileTest.open;
import static com.example.supermarket.ProfileTest.text;
import static com.example.supermarket.ProfileTest.toast;
import static com.example.supermarket.ProfileTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.backend.Store;
import com.example.lib.SpUtil;
import com.example.supermarket.collect.SelectBrankActivity;
import com.example.supermarket.collect.SelectMoneyActivity;
import com.example.supermarket.collect.TakeBrankActivity;
import com.example.supermarket.collect.TakeBrankMoneyActivity;
import com.example.supermarket.collect.TakeBrankSucressActivity;
import com.example.supermarket.collect.TakeMoneyActivity;
import com.example.supermarket.setting.GiveMoneyActivity;
import com.example.supermarket.setting.UserInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.time.LocalDate;

/** J34-J37: withdrawals from the 宝库 tab's balance (TakeMoneyActivity), bank cards and records. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawTest extends AppTestBase {
	/**
	 * LocalDate.toString gives ISO year-month-day, e.g. today plus three days, so this matches
	 * only if the app formats its date the same way.
	 */
	private final String arrives = "预计" + LocalDate.now().plusDays(3) + "前到账";

	/** TakeMoneyActivity as the 宝库 tab opens it for the logged-in member. */
	private TakeMoneyActivity takeMoney() {
		// The money extra is the balance the forms check against, which the limit message quotes
		// as 12.50.
		return open(TakeMoneyActivity.class, new Intent(RuntimeEnvironment.getApplication(), TakeMoneyActivity.class)
				.putExtra("money", "12.50").putExtra("cashout_rule", "1.提现金额不能超过账户余额 2.预计3天内到账"));
	}

	/**
	 * Cards must be added before the card list opens, because the list is loaded from the store
	 * when the screen starts.
	 */
	private static void addCard(Store.Member m, String id, String bank, String no) {
		Store.BankCard c = new Store.BankCard();
		c.id = id;
		c.bankId = bank;
		c.cardNo = no;
		c.realname = "张三";
		c.phone = m.phone;
		c.branch = "北京朝阳支行";
		m.cards.add(c);
	}

	/** The row view of a list's item, as laid out on the screen. */
	private static View row(ListView list, int position) {
		// Idles the main looper first so pending adapter and layout work is done before children
		// are read.
		shadowOf(Looper.getMainLooper()).idle();
		// Turns an adapter position into a child index: headers come first and scrolled-off rows
		// are not children. For example, position 0 with one header and first visible 0 gives
		// child 1.
		return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	private static String rowText(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** A tap on the form's 提现 button, until its reply opens the next screen; returns what the app printed to the log. */
	private static String submitted(Activity form) {
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		PrintStream out = System.out;
		// Autoflush is on, so every println reaches the buffer before it is read.
		System.setOut(new PrintStream(log, true));
		try {
			click(form, R.id.givebankmoney);
			// peekNextStartedActivity leaves the intent queued, so next() can still take it
			// afterwards.
			idleUntil(() -> shadowOf(form).peekNextStartedActivity() != null);
		} finally {
			// Restored in finally, so a failed wait does not leave System.out redirected for later
			// tests.
			System.setOut(out);
		}
		return log.toString();
	}

	/** With no network, then with the server down, 提现 shows the network error and closes the loading dialog. */
	private void failsWithoutNetworkOrServer(Activity form) {
		ConnectivityManager cm = form.getSystemService(ConnectivityManager.class);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// A null active network makes the app treat the device as offline before it sends
		// anything.
		shadowOf(cm).setActiveNetworkInfo(null);
		click(form, R.id.givebankmoney);
		toast("请求失败请检查网络是否完好!");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The network is restored first, so the second tap reaches the request and fails only
		// because the server is down.
		shadowOf(cm).setActiveNetworkInfo(network);
		server.stop();
		click(form, R.id.givebankmoney);
		toast("请求失败请检查网络是否完好!");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	private SelectMoneyActivity myCards() {
		TakeMoneyActivity take = takeMoney();
		// With saved cards in the store, this button leads to the card list.
		click(take, R.id.btn_take_money);
		return next(take, SelectMoneyActivity.class);
	}

	/** The saved card's withdrawal form, reached by tapping the first card. */
	private TakeBrankMoneyActivity cardForm(Store.Member m) {
		addCard(m, "9001", "1", "6222020000001234");
		SelectMoneyActivity select = myCards();
		ListView cards = (ListView) select.findViewById(R.id.select_bank);
		// Takes the laid-out row, because the click handler is given the row view.
		View first = row(cards, 0);
		assertEquals("中国工商银行", rowText(first, R.id.brank_name));
		assertEquals("6222020000001234", rowText(first, R.id.brank_number));
		cards.performItemClick(first, 0, 0);
		return next(select, TakeBrankMoneyActivity.class);
	}

	/** Picks the bank at position through SelectBrankActivity and hands the result back to the form. */
	private static void pickBank(GiveMoneyActivity give, int position) {
		click(give, R.id.select_bankname);
		// The bank picker is started for a result, and its request intent is kept so the result
		// can be delivered against it.
		ShadowActivity.IntentForResult asked = shadowOf(give).getNextStartedActivityForResult();
		// The same start is also recorded in the plain queue; draining it here keeps later
		// getNextStartedActivity calls from seeing it.
		shadowOf(give).getNextStartedActivity();
		SelectBrankActivity banks = open(SelectBrankActivity.class, asked.intent);
		ListView list = (ListView) banks.findViewById(R.id.brank_gird);
		idleUntil(() -> list.getAdapter() != null);
		list.performItemClick(row(list, position), position, position);
		// Picking a bank closes the picker straight away.
		assertTrue(banks.isFinishing());
		// Delivers the picker's result code and intent to the form's onActivityResult.
		shadowOf(give).receiveResult(asked.intent, shadowOf(banks).getResultCode(), shadowOf(banks).getResultIntent());
	}

	private GiveMoneyActivity newCardForm() {
		TakeMoneyActivity take = takeMoney();
		// With no saved cards, the same button opens the new-card form.
		click(take, R.id.btn_take_money);
		return next(take, GiveMoneyActivity.class);
	}

	@Test
	public void withdrawToASavedCard() {
		Store.Member m = login();
		TakeBrankMoneyActivity form = cardForm(m);
		// The card shows its bank and the last four digits of 6222020000001234.
		assertEquals("中国工商银行  尾号1234", text(form, R.id.brank_name));
		assertEquals(arrives, text(form, R.id.tv_time));
		type(form, R.id.bank_money, "5");
		assertFalse(submitted(form).contains("6222020000001234")); // 卡号不写进日志

		TakeBrankSucressActivity done = next(form, TakeBrankSucressActivity.class);
		assertEquals("¥5", text(done, R.id.take_money));
		assertEquals("中国工商银行  尾号1234", text(done, R.id.take_brankname));
		assertEquals(arrives, text(done, R.id.money));
		// 12.50 minus the 5 withdrawn leaves 7.50 in the store.
		assertEquals(new BigDecimal("7.50"), m.balance);

		// 服务器连不上时提现：提示网络错误并关闭加载框
		server.stop();
		// The entry screen's button loads the cards from the server, so with the server down it
		// fails at this step.
		TakeMoneyActivity take = takeMoney();
		click(take, R.id.btn_take_money);
		toast("请求失败请检查网络是否完好!");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void savedCardWithdrawalNeedsAnAmountWithinTheBalance() {
		Store.Member m = login();
		TakeBrankMoneyActivity form = cardForm(m);
		click(form, R.id.givebankmoney);
		// An empty amount is rejected before anything is sent.
		toast("请输入提现金额!");
		type(form, R.id.bank_money, "20");
		click(form, R.id.givebankmoney);
		// 20 is more than the 12.50 balance, so the form refuses it and opens no screen.
		toast("提现金额不能超过账户余额（当前余额12.50元）");
		assertEquals(null, shadowOf(form).getNextStartedActivity());
		assertEquals(new BigDecimal("12.50"), m.balance);
		failsWithoutNetworkOrServer(form);
	}

	@Test
	public void withdrawToANewCardSavesTheCard() {
		Store.Member m = login();
		GiveMoneyActivity give = newCardForm();
		assertEquals("当前零钱金额为12.50元", ((TextView) give.findViewById(R.id.give_money_count)).getHint().toString());
		// Position 1 is stored as bankId "2", which the saved card shows below.
		pickBank(give, 1);
		assertEquals("中国建设银行", text(give, R.id.branke_mingcheng));
		type(give, R.id.login_name, "6217000010001234567");
		type(give, R.id.bank, "上海浦东支行");
		type(give, R.id.give_bank_username, "张三");
		type(give, R.id.give_money_count, "10");
		assertFalse(submitted(give).contains("6217000010001234567")); // 卡号不写进日志

		TakeBrankSucressActivity done = next(give, TakeBrankSucressActivity.class);
		assertEquals("¥10", text(done, R.id.take_money));
		// The success screen's tail 4567 is the last four digits of the typed number.
		assertEquals("中国建设银行  尾号4567", text(done, R.id.take_brankname));
		assertEquals(arrives, text(done, R.id.money));
		// 12.50 minus 10 leaves 2.50.
		assertEquals(new BigDecimal("2.50"), m.balance);
		assertEquals(1, m.cards.size());
		assertEquals("6217000010001234567/2/上海浦东支行/张三", m.cards.get(0).cardNo + "/" + m.cards.get(0).bankId + "/"
				+ m.cards.get(0).branch + "/" + m.cards.get(0).realname);
	}

	@Test
	public void newCardFormChecksItsFieldsThePhoneAndTheReply() {
		Store.Member m = login();
		GiveMoneyActivity give = newCardForm();
		// The form checks its fields in order: card number, then bank, then the card number's
		// format, so each tap shows only the first problem.
		click(give, R.id.givebankmoney);
		toast("银行卡号不能为空");
		type(give, R.id.login_name, "123");
		click(give, R.id.givebankmoney);
		toast("请选择开户行");
		pickBank(give, 0);
		type(give, R.id.bank, "北京朝阳支行");
		type(give, R.id.give_bank_username, "张三");
		type(give, R.id.give_money_count, "1");
		click(give, R.id.givebankmoney);
		toast("请输入正确的银行卡号");

		// An empty stored phone makes the form ask for a phone number and send nothing.
		new SpUtil(give).putVal("phone", "");
		click(give, R.id.givebankmoney);
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("请填写电话号码", dialog.getTitle().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the button's click handler run so it can start UserInfoActivity.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(UserInfoActivity.class.getName(), shadowOf(give).getNextStartedActivity().getComponent().getClassName());
		// Neither the card nor the balance changed, because nothing was sent.
		assertEquals(0, m.cards.size());
		assertEquals(new BigDecimal("12.50"), m.balance);

		// Restores the phone so the failure checks reach the request.
		new SpUtil(give).putVal("phone", m.phone);
		failsWithoutNetworkOrServer(give);
	}

	@Test
	public void deleteASavedCard() {
		Store.Member m = login();
		addCard(m, "9001", "1", "6222020000001234");
		addCard(m, "9002", "5", "6225880000005678");
		m.cards.get(1).branch = "";// a card saved without its branch still shows its bank
		SelectMoneyActivity select = myCards();
		ListView cards = (ListView) select.findViewById(R.id.select_bank);
		// The edit button switches its label to 完成 and shows a delete button on each row.
		click(select, R.id.delete);
		assertEquals("完成", text(select, R.id.delete));
		View delete = row(cards, 0).findViewById(R.id.delete_btn);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		// The adapter count includes the footer, so one card left means a count of one plus the
		// footers.
		idleUntil(() -> m.cards.size() == 1 && cards.getAdapter().getCount() == 1 + cards.getFooterViewsCount());
		assertEquals("6225880000005678", rowText(row(cards, 0), R.id.brank_number));
		assertEquals("招商银行", rowText(row(cards, 0), R.id.brank_name));
		assertEquals("9002", m.cards.get(0).id);
		cards.performItemClick(row(cards, 1), 1, 0); // 列表的脚
		assertEquals(null, shadowOf(select).getNextStartedActivity());
	}

	@Test
	public void withdrawalRecordsShowNameTimeAndSignedAmount() {
		Store.Member m = login();
		TakeMoneyActivity take = takeMoney();
		LinearLayout rules = (LinearLayout) take.findViewById(R.id.market_take_money);
		assertEquals("2.预计3天内到账", ((TextView) rules.getChildAt(1)).getText().toString());
		click(take, R.id.give_record);
		TakeBrankActivity records = next(take, TakeBrankActivity.class);
		View empty = records.findViewById(R.id.title_text);
		// With no payments the empty view shows once the first load is answered.
		idleUntil(() -> empty.getVisibility() == View.VISIBLE);

		addPayment(m, "+3.00", "返利：超市小票返利", "1", "2025-12-01 10:00:00");
		addPayment(m, "-5.00", "提现到中国工商银行（尾号1234）", "2", "2025-12-02 11:30:00");
		// onRefresh loads the records again, now with the two seeded payments.
		records.onRefresh();
		idleUntil(() -> empty.getVisibility() == View.GONE);
		ListView list = (ListView) records.findViewById(R.id.take_branktlist);
		// The later payment is listed first.
		View first = row(list, 0), second = row(list, 1);
		assertEquals("提现到中国工商银行（尾号1234）", rowText(first, R.id.takeitem));
		assertEquals("2025-12-02 11:30:00", rowText(first, R.id.take_day));
		assertEquals("-5.00", rowText(first, R.id.take_amount));
		// The withdrawal row and the rebate row show their amounts in different colours.
		assertEquals(Color.parseColor("#464646"), ((TextView) first.findViewById(R.id.take_amount)).getCurrentTextColor());
		assertEquals("+3.00", rowText(second, R.id.take_amount));
		assertEquals(Color.parseColor("#8ac45f"), ((TextView) second.findViewById(R.id.take_amount)).getCurrentTextColor());
	}

	private static void addPayment(Store.Member m, String amount, String name, String type, String time) {
		Store.Payment p = new Store.Payment();
		p.amount = amount;
		p.name = name;
		p.type = type;
		p.time = time;
		m.payments.add(p);
	}
}
