package bridano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class VoipTest {
    private static final String NUMBER = "4930555123@voipgateway.example";
    private static final String US_NUMBER = "12125550123@voipgateway.example";

    private static Object field(ProgramSession s, String name) {
        return ProgramSession.field(s.screen, name);
    }

    private static void text(Object form, String item, String text) {
        ((EditableTextItem) ProgramSession.field(form, item)).setText(text);
    }

    private static ObjectList list(ProgramSession s, String name) {
        return (ObjectList) field(s, name);
    }

    /**
     * Opens a VoIP list (58 SIP providers, 59 dial plans) and waits for the gateway's answer and its list screen,
     * which opens the form for a new entry by itself when the list is empty.
     */
    private static void open(ProgramSession s, int command, String list, String entries, String form) throws Exception {
        Object oldList = field(s, list);
        Object oldForm = field(s, form);
        s.screen.handleCommand(command);
        // The list object must be replaced, which proves the gateway answered. Then either entries
        // are present, or the form was replaced because an empty list opens it by itself.
        assertTrue(ProgramSession.waitFor(() -> field(s, list) != oldList
                && (list(s, entries).size() > 0 || field(s, form) != oldForm)));
    }

    private static void openSip(ProgramSession s) throws Exception {
        open(s, 58, "sipProviderList", "sipProviders", "sipProviderForm");
    }

    private static void openPlans(ProgramSession s) throws Exception {
        open(s, 59, "dialPlanList", "dialPlans", "dialPlanForm");
    }

    @Test
    public void sipProviderAndDialPlanAreKeptAndPriceCalls() throws Exception {
        ProgramSession val = new ProgramSession("val");
        assertTrue(ProgramSession.waitFor(val::rosterReceived));
        // the gateway answers the setmobile sent after the first roster
        assertTrue(ProgramSession.waitFor(() -> !((Boolean) field(val, "setMobileSent")).booleanValue()));

        // VoIP ▸ SIP providers ▸ new, from the "Local SIP" preset of sip.txt
        openSip(val);
        int before = list(val, "sipProviders").size();
        // With entries, command 116 opens a new form. With none, open() already left one open.
        if (before > 0) val.screen.handleCommand(116);
        SipAccountForm sip = (SipAccountForm) field(val, "sipProviderForm");
        ((OptionSelector) ProgramSession.field(sip, "providerChoice")).setValue("Local SIP");
        // The chosen preset fills the form. Its host is checked as "localhost" after the reload.
        sip.handleCommand(253);
        text(sip, "userField", "val");
        // This value reads back in proxyHost, as asserted below.
        text(sip, "authNameField", "sip-secret");
        sip.handleCommand(254);
        // The new entry is appended, so it sits at index before.
        assertTrue(ProgramSession.waitFor(() -> list(val, "sipProviders").size() == before + 1));
        AccountSettings added = (AccountSettings) list(val, "sipProviders").elementAt(before);
        assertTrue(added.accountType > 0);
        // listed again from the gateway, then edited
        openSip(val);
        ((SettingsForm) field(val, "sipProviderList")).setSelectedItem(before);
        val.screen.handleCommand(117);
        sip = (SipAccountForm) field(val, "sipProviderForm");
        assertEquals("localhost", ((EditableTextItem) ProgramSession.field(sip, "hostField")).getString());
        text(sip, "userField", "val2");
        sip.handleCommand(254);
        // Reloading before saving ends could list the unedited entry.
        assertTrue(ProgramSession.waitFor(() -> !((Boolean) field(val, "sipProviderSaving")).booleanValue()));
        openSip(val);
        AccountSettings edited = (AccountSettings) list(val, "sipProviders").elementAt(before);
        // Editing keeps the account type given on creation.
        assertEquals(added.accountType, edited.accountType);
        assertEquals("val2", edited.username);
        assertEquals("sip-secret", edited.proxyHost);

        // VoIP ▸ Dial plans ▸ new: numbers from 49 through that SIP account, picked from the gateway's list
        openPlans(val);
        int plans = list(val, "dialPlans").size();
        // This works as with the SIP list: command 123 opens a new form only when entries already
        // exist.
        if (plans > 0) val.screen.handleCommand(123);
        DialPlanForm plan = (DialPlanForm) field(val, "dialPlanForm");
        text(plan, "priorityField", "5");
        text(plan, "patternField", "49");
        plan.handleCommand(253);
        // The provider list comes from the gateway's answer, so it is waited for.
        assertTrue(ProgramSession.waitFor(() -> ProgramSession.field(plan, "providerList") != null));
        MenuListScreen providers = (MenuListScreen) ProgramSession.field(plan, "providerList");
        // A provider is picked by its user@host value, which now carries the edited user val2.
        providers.setSelectedItem(providers.indexOfValue("val2@localhost"));
        plan.handleCommand(252);
        plan.handleCommand(254);
        assertTrue(ProgramSession.waitFor(() -> list(val, "dialPlans").size() == plans + 1));
        openPlans(val);
        ConnectionSettings kept = (ConnectionSettings) list(val, "dialPlans").elementAt(plans);
        // A kept plan holds the pattern in user and the provider address in host.
        assertEquals("49", kept.user);
        assertEquals("val2@localhost", kept.host);

        // Call ▸ Call rates of a phone contact: its own SIP account first, then the table's rates
        val.session.addContact(NUMBER, "");
        assertTrue(ProgramSession.waitFor(() -> val.session.getRoster().containsKey(NUMBER)));
        ContactList contacts = (ContactList) field(val, "contactList");
        contacts.focusItem(contacts.indexOfContact((ItemData) val.session.getRoster().get(NUMBER)), false);
        val.screen.handleCommand(190);
        assertTrue(ProgramSession.waitFor(() -> field(val, "costForm") != null));
        ObjectList rates = list(val, "toRates");
        // The contact's own SIP account comes first, then the table's rates in this order.
        String[] expected = {"val2@localhost", "CITYLINE", "ACME", "BETA"};
        assertEquals(expected.length, rates.size());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], ((NameValuePair) rates.elementAt(i)).name);
        }
        // Rates are kept as text with four decimals, e.g. "0.0150" for CITYLINE.
        assertEquals("0.0150", ((NameValuePair) rates.elementAt(1)).value);

        // delete the dial plan and the SIP provider
        ((DialPlanListScreen) field(val, "dialPlanList")).setSelectedItem(plans);
        val.screen.handleCommand(125);
        assertTrue(ProgramSession.waitFor(() -> list(val, "dialPlans").size() == plans));
        ((SettingsForm) field(val, "sipProviderList")).setSelectedItem(before);
        val.screen.handleCommand(118);
        assertTrue(ProgramSession.waitFor(() -> list(val, "sipProviders").size() == before));
        val.session.removeContact(NUMBER);
        val.close();
    }

    /**
     * Waits until so many message lines of the chat, not pop-ups over it, end with the text (the gateway's answer
     * may come before the own line shows).
     */
    private static boolean shows(ChatView chat, String end, int lines) throws Exception {
        return ProgramSession.waitFor(() -> {
            int found = 0;
            for (int i = 0; i < chat.getItemCount(); i++) {
                // Only ItemList rows count, so pop-ups that end with the same text are not taken
                // for message lines.
                if (chat.getItem(i) instanceof ItemList && ((ItemScreen) chat.getItem(i)).getText().endsWith(end)) found++;
            }
            return found >= lines;
        });
    }

    /**
     * Phone ▸ Message a number: writes "hello" to the typed number; the refusal comes back in the chat written from,
     * as its given count of refusal lines.
     */
    private static void messageNumber(ProgramSession s, String number, int refusals) throws Exception {
        s.screen.handleCommand(189);
        ((LimitedTextBox) field(s, "inputBox")).setString(number);
        s.screen.handleCommand(201);
        // The typed number must have become the active contact and appear among the phone contacts
        // before it is written to.
        assertTrue(ProgramSession.waitFor(() -> list(s, "phoneContacts").indexOf(field(s, "activeContact")) >= 0));
        Object phone = field(s, "activeContact");
        s.screen.handleCommand(215);
        ((LimitedTextBox) field(s, "inputBox")).setString("hello");
        s.screen.handleCommand(64);
        assertTrue(shows((ChatView) ((ObjectMap) field(s, "chatViews")).get(phone), "Please, buy more credits to send text messages.", refusals));
        s.screen.handleCommand(16);
    }

    @Test
    public void theAnswerToANumberShowsInItsChatAfterACallAndWhenWrittenAgain() throws Exception {
        // Settings.phone is static and is set before the session is created.
        Settings.phone = "+12125550100";
        ProgramSession val = new ProgramSession("val");
        assertTrue(ProgramSession.waitFor(val::rosterReceived));
        // Call ▸ Call a number, which ends unpaid, then Phone ▸ Message a number with the same number, twice
        val.screen.handleCommand(191);
        ((LimitedTextBox) field(val, "inputBox")).setString("12125550100");
        val.screen.handleCommand(200);
        // Text 220 on the callback form is the unpaid end this test expects.
        assertTrue(ProgramSession.waitFor(() -> field(val, "callbackForm") != null && callText(val).equals(Strings.get(220))));
        messageNumber(val, "12125550100", 1);
        // The same number reuses its chat, so the second refusal makes two matching lines.
        messageNumber(val, "12125550100", 2);
        val.close();
    }

    private static String callText(ProgramSession s) {
        return ((TextLabelItem) ProgramSession.field(field(s, "callbackForm"), "nameField")).getText();
    }

    @Test
    public void callsEndUnpaidOrFindNoProviderAndTheBalanceIsZero() throws Exception {
        Settings.phone = "+12125550100";
        ProgramSession val = new ProgramSession("val");
        assertTrue(ProgramSession.waitFor(val::rosterReceived));
        // a phone contact, which the gateway shows online
        val.session.addContact(US_NUMBER, "");
        assertTrue(ProgramSession.waitFor(() -> val.session.getRoster().containsKey(US_NUMBER)
                && ((ItemData) val.session.getRoster().get(US_NUMBER)).level > 0));
        ItemData number = (ItemData) val.session.getRoster().get(US_NUMBER);
        ContactList contacts = (ContactList) field(val, "contactList");
        contacts.focusItem(contacts.indexOfContact(number), false);

        // Phone ▸ Message this contact: a text message is refused for want of credit
        val.screen.handleCommand(18);
        // This must be the same ItemData instance, since chatViews is keyed by it.
        assertTrue(ProgramSession.waitFor(() -> field(val, "activeContact") == number));
        val.screen.handleCommand(215);
        ((LimitedTextBox) field(val, "inputBox")).setString("hello");
        val.screen.handleCommand(64);
        ChatView chat = (ChatView) ((ObjectMap) field(val, "chatViews")).get(number);
        assertTrue(shows(chat, "Please, buy more credits to send text messages.", 1));
        val.screen.handleCommand(16);
        // Phone ▸ Message a number: the refusal comes back in the typed number's chat
        messageNumber(val, "4930777888", 1);

        // Call ▸ Call via provider: the rates of both numbers, the cheapest picked, and the call ends unpaid
        val.screen.handleCommand(194);
        assertTrue(ProgramSession.waitFor(() -> field(val, "costDetail") != null));
        PurchaseScreen pick = (PurchaseScreen) field(val, "costDetail");
        // The cheapest of the priced providers is preselected and also shown in the header.
        assertEquals("ACME", pick.getOptionValue());
        assertEquals("ACME", pick.getHeaderValue());
        pick.handleCommand(197);
        assertTrue(ProgramSession.waitFor(() -> field(val, "callbackForm") != null && callText(val).equals(Strings.get(220))));

        // the same to the service contact: its leg is the gateway's own, which takes no provider
        TextInputForm first = (TextInputForm) field(val, "callbackForm");
        contacts.focusItem(contacts.indexOfContact((ItemData) val.session.getRoster().get("service@voipgateway.example")), false);
        val.screen.handleCommand(194);
        // The form instance must differ from the first one, or the old form would pass.
        assertTrue(ProgramSession.waitFor(() -> field(val, "costDetail") != pick));
        // The gateway's own leg takes no provider, so the header is empty.
        assertEquals("", ((PurchaseScreen) field(val, "costDetail")).getHeaderValue());
        ((PurchaseScreen) field(val, "costDetail")).handleCommand(197);
        assertTrue(ProgramSession.waitFor(() -> field(val, "callbackForm") != first && callText(val).equals(Strings.get(220))));

        // its Balance key: the balance screen shows none, with a code for the top-up page
        TextInputForm call = (TextInputForm) field(val, "callbackForm");
        call.handleCommand(17);
        assertTrue(ProgramSession.waitFor(() -> field(val, "balanceForm") != null));
        CostForm balance = (CostForm) field(val, "balanceForm");
        // The exact label text, including the trailing newline and space, is compared.
        assertEquals("0.00 USD\n ", ((TextLabelItem) ProgramSession.field(balance, "priceField")).getText());
        assertTrue(balance.getValue().length() > 0);
        // Buy credits opens the top-up page with that code through platformRequest
        List<Object> opened = ProgramSession.platformRequests(() -> balance.handleCommand(71));
        // Exactly one platformRequest is expected, carrying the balance screen's code.
        assertEquals(Arrays.asList("http://www.messenger.example/auth.cgi?code=" + balance.getValue()), opened);

        // Call ▸ Call a number no provider reaches
        val.screen.handleCommand(191);
        ((LimitedTextBox) field(val, "inputBox")).setString("999123");
        val.screen.handleCommand(200);
        // Text 221, not 220, marks a number that no provider reaches.
        assertTrue(ProgramSession.waitFor(() -> field(val, "callbackForm") != call && callText(val).equals(Strings.get(221))));
        val.session.removeContact(US_NUMBER);
        val.close();
    }
}
