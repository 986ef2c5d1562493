// Stand-in for the maker's server SDK (package com.vallera.podifi.android.sdk): the client the app calls.
// It does the server's work in-process: content comes from the channel's data file (ChannelContent);
// accounts, sessions, wallets, stamps, invites and the codes and links the server sends are kept in a
// JSON file in the app's private storage, so they outlive a restart. Each answer reaches the caller's
// listener, and then the app-wide listener, on the main thread.
package com.vallera.podifi.android.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.security.NetworkSecurityPolicy;

import com.vallera.podifi.android.sdk.message.BaseMessage;
import com.vallera.podifi.android.sdk.message.CollectLoyaltyRewardMessage;
import com.vallera.podifi.android.sdk.message.CreateInviteMessage;
import com.vallera.podifi.android.sdk.message.DeleteConsumerMessage;
import com.vallera.podifi.android.sdk.message.DeleteInviteMessage;
import com.vallera.podifi.android.sdk.message.DeleteOfferMessage;
import com.vallera.podifi.android.sdk.message.GetHeroImagePayloadMessage;
import com.vallera.podifi.android.sdk.message.IssueLoyaltySchemeMessage;
import com.vallera.podifi.android.sdk.message.IssueOfferMessage;
import com.vallera.podifi.android.sdk.message.LoginConsumerMessage;
import com.vallera.podifi.android.sdk.message.LogoutConsumerMessage;
import com.vallera.podifi.android.sdk.message.MessageListener;
import com.vallera.podifi.android.sdk.message.PasswordChangeMessage;
import com.vallera.podifi.android.sdk.message.RedemptionResultMessage;
import com.vallera.podifi.android.sdk.message.SearchResultMessage;
import com.vallera.podifi.android.sdk.message.SyncWithServerMessage;
import com.vallera.podifi.android.sdk.message.UpdateConsumerMessage;
import com.vallera.podifi.android.sdk.message.VerifyConsumerMessage;
import com.vallera.podifi.android.sdk.model.AccessToken;
import com.vallera.podifi.android.sdk.model.Consumer;
import com.vallera.podifi.android.sdk.model.ConsumerPasswordReset;
import com.vallera.podifi.android.sdk.model.ConsumerVerification;
import com.vallera.podifi.android.sdk.model.HeroImage;
import com.vallera.podifi.android.sdk.model.Invite;
import com.vallera.podifi.android.sdk.model.LoyaltyScheme;
import com.vallera.podifi.android.sdk.model.Offer;
import com.vallera.podifi.android.sdk.model.Redemption;
import com.vallera.podifi.android.sdk.model.RedemptionAction;
import com.vallera.podifi.android.sdk.model.RedemptionResult;
import com.vallera.podifi.android.sdk.model.RewardTier;
import com.vallera.podifi.android.sdk.model.Search;
import com.vallera.podifi.android.sdk.model.SearchResourceTypes;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PodifiSdk {
    static final String STATE_FILE = "podifi-server.json";
    private static final long RESET_LINK_LIFETIME = 24L * 60 * 60 * 1000;
    private static final int REACHABLE = 0;
    private static final int NO_CONNECTION = 1;
    private static final int NO_SECURE_CONNECTION = 2;
    private static final int UNKNOWN_CHANNEL = 3;

    private final Context context;
    private final PodifiSdkConfiguration configuration;
    private final MessageListener<Object> messageListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final SecureRandom random = new SecureRandom();
    private final ChannelContent content;
    private final File stateFile;
    private final JSONObject state;

    PodifiSdk(Context context, PodifiSdkConfiguration configuration, MessageListener<Object> messageListener) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.configuration = configuration;
        this.messageListener = messageListener;
        ImageServer.start(configuration.serverUrl);
        content = ChannelContent.load(configuration.channelKey);
        stateFile = new File(this.context.getFilesDir(), STATE_FILE);
        state = readState();
    }

    /** The logged-in consumer, or null. */
    public synchronized Consumer getConsumer() {
        JSONObject consumer = session();
        return consumer == null ? null : new Consumer(view(consumer));
    }

    /**
     * The latest verification code or password reset token the server sent to this e-mail address or
     * phone number (what the consumer finds in the mail or text message), or null.
     */
    public synchronized String lastSentTo(String address) {
        JSONArray outbox = server().optJSONArray("outbox");
        for (int i = outbox == null ? -1 : outbox.length() - 1; i >= 0; i--) {
            if (outbox.optJSONObject(i).optString("to").equalsIgnoreCase(address)) {
                return outbox.optJSONObject(i).optString("value");
            }
        }
        return null;
    }

    // ---- content ----

    public synchronized void search(MessageListener<? super SearchResultMessage> listener, Search search) {
        if (refuse(listener, new SearchResultMessage(SearchResultMessage.Type.FAILED_NO_CONNECTION, search, null),
                new SearchResultMessage(SearchResultMessage.Type.FAILED, search, null))) {
            return;
        }
        JSONObject consumer = session();
        if (search == null) {
            deliver(listener, failed(new SearchResultMessage(SearchResultMessage.Type.FAILED, null, null),
                    "Nothing to search for"));
        } else if (consumer == null && (search.getTypes().contains(SearchResourceTypes.walletType())
                || search.getTypes().contains(SearchResourceTypes.inviteType()))) {
            deliver(listener, failed(new SearchResultMessage(SearchResultMessage.Type.FAILED, search, null),
                    "Log in first"));
        } else {
            deliver(listener, new SearchResultMessage(SearchResultMessage.Type.SUCCESS, search,
                    content.search(search, consumer)));
        }
    }

    /** Refreshes the configuration and, with a consumer logged in, the wallet. */
    public synchronized void syncWithServer(MessageListener<? super SyncWithServerMessage> listener) {
        if (refuse(listener, new SyncWithServerMessage(SyncWithServerMessage.Type.FAILED_NO_CONNECTION, null),
                new SyncWithServerMessage(SyncWithServerMessage.Type.FAILED, null))) {
            return;
        }
        JSONObject consumer = session();
        Search.Builder builder = new Search.Builder().addType(SearchResourceTypes.configurationType());
        if (consumer != null) {
            builder.addType(SearchResourceTypes.walletType());
        }
        Search search = builder.build();
        deliver(listener, new SyncWithServerMessage(SyncWithServerMessage.Type.SUCCESS,
                new SearchResultMessage(SearchResultMessage.Type.SUCCESS, search, content.search(search, consumer))));
    }

    /** The data a web tile is opened with: channel, versions, tile and the logged-in consumer. */
    public synchronized void getHeroImagePayload(MessageListener<? super GetHeroImagePayloadMessage> listener,
            HeroImage heroImage, int clientVersion) {
        if (refuse(listener, new GetHeroImagePayloadMessage(GetHeroImagePayloadMessage.Type.FAILED_NO_CONNECTION, null),
                new GetHeroImagePayloadMessage(GetHeroImagePayloadMessage.Type.FAILED, null))) {
            return;
        }
        JSONObject tile = heroImage == null ? null : content.heroImage(heroImage.getHeroImageKey());
        if (tile == null) {
            deliver(listener, failed(new GetHeroImagePayloadMessage(GetHeroImagePayloadMessage.Type.FAILED, null),
                    "Unknown tile"));
            return;
        }
        JSONObject payload = new JSONObject();
        put(payload, "channelKey", configuration.channelKey);
        put(payload, "whitelabelVersion", configuration.whitelabelVersion);
        put(payload, "clientVersion", clientVersion);
        put(payload, "heroImageKey", tile.optString("heroImageKey"));
        put(payload, "resource", tile.opt("resource"));
        JSONObject consumer = session();
        put(payload, "consumer", consumer == null ? JSONObject.NULL : view(consumer));
        deliver(listener, new GetHeroImagePayloadMessage(GetHeroImagePayloadMessage.Type.SUCCESS,
                payload.toString().getBytes(StandardCharsets.UTF_8)));
    }

    // ---- consumers ----

    /** Logs in with an e-mail address or user name and a password. */
    public synchronized void loginConsumer(MessageListener<? super LoginConsumerMessage> listener, Consumer details) {
        if (refuse(listener, new LoginConsumerMessage(LoginConsumerMessage.Type.FAILED_NO_CONNECTION, null),
                new LoginConsumerMessage(LoginConsumerMessage.Type.FAILED, null))) {
            return;
        }
        String id = details == null ? null : !blank(details.getEmail()) ? details.getEmail() : details.getUserName();
        if (blank(id) || blank(details.getPassword())) {
            deliver(listener, failed(new LoginConsumerMessage(LoginConsumerMessage.Type.FAILED, null),
                    "Enter your e-mail address or user name and your password"));
            return;
        }
        JSONObject consumer = findConsumer(id);
        if (consumer == null || !hash(consumer.optString("salt"), details.getPassword())
                .equals(consumer.optString("passwordHash"))) {
            deliver(listener, new LoginConsumerMessage(LoginConsumerMessage.Type.FAILED_INVALID_CREDENTIALS, null));
            return;
        }
        startSession(listener, consumer);
    }

    /**
     * Logs in with a sign-in service's token, "<service>-local:<account name>" (what the sign-in
     * stand-ins hand out, e.g. "google-local:ann@example.com"). An account name the server has not seen
     * yet opens a new account linked to it, without password, for the app to complete; a name that is
     * an e-mail address no other account uses becomes its verified e-mail address.
     */
    public synchronized void loginConsumer(MessageListener<? super LoginConsumerMessage> listener, AccessToken token) {
        if (refuse(listener, new LoginConsumerMessage(LoginConsumerMessage.Type.FAILED_NO_CONNECTION, null),
                new LoginConsumerMessage(LoginConsumerMessage.Type.FAILED, null))) {
            return;
        }
        if (token == null || token.getType() == null) {
            deliver(listener, failed(new LoginConsumerMessage(LoginConsumerMessage.Type.FAILED, null),
                    "Unknown sign-in service"));
            return;
        }
        String service = token.getType().name();
        String prefix = service.toLowerCase(Locale.ROOT) + "-local:";
        String account = token.getAccessToken() == null || !token.getAccessToken().startsWith(prefix) ? null
                : token.getAccessToken().substring(prefix.length()).trim();
        if (blank(account)) {
            deliver(listener, new LoginConsumerMessage(LoginConsumerMessage.Type.FAILED_INVALID_ACCESS_TOKEN, null));
            return;
        }
        JSONObject consumer = null;
        JSONObject consumers = consumers();
        for (String key : ChannelContent.keys(consumers)) {
            JSONObject logins = consumers.optJSONObject(key).optJSONObject("signIns");
            if (logins != null && account.equalsIgnoreCase(logins.optString(service))) {
                consumer = consumers.optJSONObject(key);
            }
        }
        if (consumer == null) {
            if (!mayOwnDevice(null)) {
                deliver(listener, new LoginConsumerMessage(
                        LoginConsumerMessage.Type.FAILED_DEVICE_OWNERSHIP_CHANGE_NOT_ALLOWED, null));
                return;
            }
            consumer = newConsumer();
            JSONObject logins = new JSONObject();
            put(logins, service, account);
            put(consumer, "signIns", logins);
            if (account.contains("@") && findConsumer(account) == null) {
                put(consumer, "email", account);
                put(consumer, "emailVerified", true);
            }
        }
        startSession(listener, consumer);
    }

    public synchronized void logoutConsumer(MessageListener<? super LogoutConsumerMessage> listener) {
        if (refuse(listener, new LogoutConsumerMessage(LogoutConsumerMessage.Type.FAILED_NO_CONNECTION),
                new LogoutConsumerMessage(LogoutConsumerMessage.Type.FAILED))) {
            return;
        }
        if (session() == null) {
            deliver(listener, failed(new LogoutConsumerMessage(LogoutConsumerMessage.Type.FAILED), "Nobody is logged in"));
            return;
        }
        server().remove("session");
        save();
        // Answered to the caller alone, which clears the app's session itself: the app-wide listener
        // hears the logouts the server starts (an account deleted).
        LogoutConsumerMessage done = new LogoutConsumerMessage(LogoutConsumerMessage.Type.SUCCESS);
        mainHandler.post(() -> listener.onMessage(done));
    }

    /**
     * Updates the logged-in consumer with the fields that are set; with nobody logged in, registers a
     * new account (an e-mail address or user name and a password are needed) and logs it in. A changed
     * e-mail address or phone number has to be verified again.
     */
    public synchronized void updateConsumer(MessageListener<? super UpdateConsumerMessage> listener, Consumer details) {
        if (refuse(listener, new UpdateConsumerMessage(UpdateConsumerMessage.Type.FAILED_NO_CONNECTION, null),
                new UpdateConsumerMessage(UpdateConsumerMessage.Type.FAILED, null))) {
            return;
        }
        JSONObject consumer = session();
        String problem = null;
        if (details == null) {
            problem = "No details to save";
        } else if (!blank(details.getEmail()) && !details.getEmail().contains("@")) {
            problem = "Enter a valid e-mail address";
        } else if (consumer == null && ((blank(details.getEmail()) && blank(details.getUserName()))
                || blank(details.getPassword()))) {
            problem = "An e-mail address or user name and a password are needed";
        } else if (consumer == null && !mayOwnDevice(null)) {
            problem = "This device belongs to another account";
        }
        if (problem != null) {
            deliver(listener, failed(new UpdateConsumerMessage(UpdateConsumerMessage.Type.FAILED, null), problem));
            return;
        }
        for (String id : new String[]{details.getEmail(), details.getUserName()}) {
            JSONObject other = blank(id) ? null : findConsumer(id);
            if (other != null && other != consumer) {
                deliver(listener, new UpdateConsumerMessage(UpdateConsumerMessage.Type.FAILED_ALREADY_EXISTS, null));
                return;
            }
        }
        if (consumer == null) {
            consumer = newConsumer();
            setSession(consumer);
        }
        if (details.has("userName")) {
            put(consumer, "userName", details.getUserName());
        }
        if (details.has("email") && !same(details.getEmail(), consumer.optString("email", null))) {
            put(consumer, "email", details.getEmail());
            put(consumer, "emailVerified", false);
        }
        if (details.has("phoneNumber") && !same(details.getPhoneNumber(), consumer.optString("phoneNumber", null))) {
            put(consumer, "phoneNumber", details.getPhoneNumber());
            put(consumer, "smsVerified", false);
        }
        if (!blank(details.getPassword())) {
            setPassword(consumer, details.getPassword());
        }
        if (details.has("rateApp")) {
            put(consumer, "rateApp", details.getRateApp());
        }
        if (details.has("attributes")) {
            put(consumer, "attributes", new JSONObject(details.getAttributes()));
        }
        save();
        deliver(listener, new UpdateConsumerMessage(UpdateConsumerMessage.Type.SUCCESS, getConsumer()));
    }

    /** Deletes the logged-in consumer's account; the session ends with it. */
    public synchronized void deleteConsumer(MessageListener<? super DeleteConsumerMessage> listener) {
        if (refuse(listener, new DeleteConsumerMessage(DeleteConsumerMessage.Type.FAILED_NO_CONNECTION),
                new DeleteConsumerMessage(DeleteConsumerMessage.Type.FAILED))) {
            return;
        }
        JSONObject consumer = session();
        if (consumer == null) {
            deliver(listener, failed(new DeleteConsumerMessage(DeleteConsumerMessage.Type.FAILED), "Log in first"));
            return;
        }
        String key = consumer.optString("consumerKey");
        consumers().remove(key);
        server().remove("session");
        if (key.equals(server().optString("deviceOwner"))) {
            server().remove("deviceOwner");
        }
        save();
        deliver(listener, new DeleteConsumerMessage(DeleteConsumerMessage.Type.SUCCESS));
        deliver(null, new LogoutConsumerMessage(LogoutConsumerMessage.Type.SUCCESS));
    }

    /**
     * With ConsumerPasswordReset.reset(e-mail or user name), sends a reset link to the account's e-mail
     * address; with ConsumerPasswordReset.complete(token, password), sets the new password.
     */
    public synchronized void resetConsumerPassword(MessageListener<? super PasswordChangeMessage> listener,
            ConsumerPasswordReset reset) {
        if (refuse(listener, new PasswordChangeMessage(PasswordChangeMessage.Type.FAILED_NO_CONNECTION),
                new PasswordChangeMessage(PasswordChangeMessage.Type.FAILED))) {
            return;
        }
        JSONObject tokens = child(server(), "resetTokens");
        String problem = null;
        if (reset == null) {
            problem = "Nothing to reset";
        } else if (reset.getToken() == null) {
            JSONObject consumer = blank(reset.getEmail()) ? null : findConsumer(reset.getEmail());
            if (consumer == null || blank(consumer.optString("email"))) {
                problem = "No account with an e-mail address was found for " + reset.getEmail();
            } else {
                String token = randomText("0123456789abcdef", 32);
                JSONObject entry = new JSONObject();
                put(entry, "consumerKey", consumer.optString("consumerKey"));
                put(entry, "expires", System.currentTimeMillis() + RESET_LINK_LIFETIME);
                put(tokens, token, entry);
                send(consumer.optString("email"), "passwordReset", token);
            }
        } else {
            JSONObject entry = tokens.optJSONObject(reset.getToken());
            JSONObject consumer = entry == null ? null : consumers().optJSONObject(entry.optString("consumerKey"));
            if (consumer == null || entry.optLong("expires") < System.currentTimeMillis()) {
                problem = "This password reset link is not valid or has expired";
            } else if (blank(reset.getPassword())) {
                problem = "Enter a new password";
            } else {
                setPassword(consumer, reset.getPassword());
                tokens.remove(reset.getToken());
            }
        }
        if (problem != null) {
            deliver(listener, failed(new PasswordChangeMessage(PasswordChangeMessage.Type.FAILED), problem));
            return;
        }
        save();
        deliver(listener, new PasswordChangeMessage(PasswordChangeMessage.Type.SUCCESS));
    }

    /**
     * With ConsumerVerification.email() or sms(), sends a code to the logged-in consumer's e-mail address
     * or phone; with ConsumerVerification.complete(code), marks that address as verified.
     */
    public synchronized void verifyConsumer(MessageListener<? super VerifyConsumerMessage> listener,
            ConsumerVerification verification) {
        if (refuse(listener, new VerifyConsumerMessage(VerifyConsumerMessage.Type.FAILED_NO_CONNECTION),
                new VerifyConsumerMessage(VerifyConsumerMessage.Type.FAILED))) {
            return;
        }
        JSONObject codes = child(server(), "verificationCodes");
        JSONObject consumer = session();
        String problem = null;
        if (verification == null) {
            problem = "Nothing to verify";
        } else if (verification.getMethod() != HeroImage.HeroVerificationMethod.NONE) {
            String field = verification.getMethod() == HeroImage.HeroVerificationMethod.EMAIL ? "email" : "phoneNumber";
            String address = consumer == null ? null : consumer.optString(field, null);
            if (blank(address)) {
                problem = consumer == null ? "Log in first" : "There is no address to send the code to";
            } else {
                String code = randomText("0123456789", 6);
                JSONObject entry = new JSONObject();
                put(entry, "consumerKey", consumer.optString("consumerKey"));
                put(entry, "field", field);
                put(entry, "address", address);
                put(codes, code, entry);
                send(address, "verification", code);
            }
        } else {
            JSONObject entry = verification.getCode() == null ? null : codes.optJSONObject(verification.getCode());
            JSONObject owner = entry == null ? null : consumers().optJSONObject(entry.optString("consumerKey"));
            if (owner == null || !entry.optString("address").equals(owner.optString(entry.optString("field")))) {
                problem = "This verification code is not valid";
            } else {
                put(owner, "email".equals(entry.optString("field")) ? "emailVerified" : "smsVerified", true);
                codes.remove(verification.getCode());
            }
        }
        if (problem != null) {
            deliver(listener, failed(new VerifyConsumerMessage(VerifyConsumerMessage.Type.FAILED), problem));
            return;
        }
        save();
        deliver(listener, new VerifyConsumerMessage(VerifyConsumerMessage.Type.SUCCESS));
    }

    // ---- wallet ----

    public synchronized void issueOffer(MessageListener<? super IssueOfferMessage> listener, Offer offer) {
        if (refuse(listener, new IssueOfferMessage(IssueOfferMessage.Type.FAILED_NO_CONNECTION, offer),
                new IssueOfferMessage(IssueOfferMessage.Type.FAILED, offer))) {
            return;
        }
        JSONObject consumer = session();
        JSONObject data = offer == null ? null : content.offer(offer.getOfferKey());
        IssueOfferMessage.Type type = IssueOfferMessage.Type.FAILED;
        String problem = null;
        if (consumer == null) {
            type = IssueOfferMessage.Type.FAILED_UNAUTHORIZED;
        } else if (data == null) {
            type = IssueOfferMessage.Type.FAILED_NOT_FOUND;
        } else if (data.optBoolean("rewardOffer")) {
            problem = "This offer is a reward of a loyalty card";
        } else if (!ChannelContent.current(data)) {
            problem = "This offer is not available now";
        } else if (ChannelContent.walletEntry(consumer, data) != null) {
            type = IssueOfferMessage.Type.FAILED_ALREADY_ISSUED;
        } else {
            JSONObject entry = addToWallet(consumer, data);
            save();
            deliver(listener, new IssueOfferMessage(IssueOfferMessage.Type.SUCCESS,
                    new Offer(content.offerJson(data, entry))));
            return;
        }
        deliver(listener, failed(new IssueOfferMessage(type, offer), problem));
    }

    public synchronized void issueLoyaltyScheme(MessageListener<? super IssueLoyaltySchemeMessage> listener,
            LoyaltyScheme scheme) {
        if (refuse(listener, new IssueLoyaltySchemeMessage(IssueLoyaltySchemeMessage.Type.FAILED_NO_CONNECTION, scheme),
                new IssueLoyaltySchemeMessage(IssueLoyaltySchemeMessage.Type.FAILED, scheme))) {
            return;
        }
        JSONObject consumer = session();
        JSONObject data = scheme == null ? null : content.scheme(scheme.getLoyaltySchemeKey());
        String problem = null;
        if (consumer == null) {
            problem = "Log in first";
        } else if (data == null) {
            problem = "This loyalty card does not exist";
        } else if (!ChannelContent.current(data)) {
            problem = "This loyalty card is closed";
        } else if (ChannelContent.balance(consumer, data) != null) {
            deliver(listener, new IssueLoyaltySchemeMessage(IssueLoyaltySchemeMessage.Type.FAILED_ALREADY_EXISTS, scheme));
            return;
        } else {
            JSONObject balance = join(consumer, data);
            save();
            deliver(listener, new IssueLoyaltySchemeMessage(IssueLoyaltySchemeMessage.Type.SUCCESS,
                    new LoyaltyScheme(content.schemeJson(data, balance))));
            return;
        }
        deliver(listener, failed(new IssueLoyaltySchemeMessage(IssueLoyaltySchemeMessage.Type.FAILED, scheme), problem));
    }

    /** Takes the issued offer (found by its transaction id, else by its key) out of the wallet. */
    public synchronized void deleteOffer(MessageListener<? super DeleteOfferMessage> listener, Offer offer) {
        if (refuse(listener, new DeleteOfferMessage(DeleteOfferMessage.Type.FAILED_NO_CONNECTION, offer),
                new DeleteOfferMessage(DeleteOfferMessage.Type.FAILED, offer))) {
            return;
        }
        JSONObject consumer = session();
        JSONArray offers = consumer == null ? null : consumer.optJSONArray("offers");
        for (int i = 0; offer != null && offers != null && i < offers.length(); i++) {
            JSONObject entry = offers.optJSONObject(i);
            if (offer.getTransactionId() != null ? offer.getTransactionId().equals(entry.optString("transactionId"))
                    : entry.optString("offerKey").equals(offer.getOfferKey())) {
                offers.remove(i);
                save();
                deliver(listener, new DeleteOfferMessage(DeleteOfferMessage.Type.SUCCESS,
                        new Offer(content.offerJson(content.offer(entry.optString("offerKey")), null))));
                return;
            }
        }
        deliver(listener, failed(new DeleteOfferMessage(DeleteOfferMessage.Type.FAILED, offer),
                consumer == null ? "Log in first" : "This offer is not in the wallet"));
    }

    /**
     * Spends the tier's stamps or points (a card collected site by site starts a new round) and puts the
     * tier's reward offers into the wallet.
     */
    public synchronized void collectLoyaltyReward(MessageListener<? super CollectLoyaltyRewardMessage> listener,
            LoyaltyScheme scheme, RewardTier tier) {
        if (refuse(listener, new CollectLoyaltyRewardMessage(CollectLoyaltyRewardMessage.Type.FAILED_NO_CONNECTION, tier),
                new CollectLoyaltyRewardMessage(CollectLoyaltyRewardMessage.Type.FAILED, tier))) {
            return;
        }
        JSONObject consumer = session();
        JSONObject data = scheme == null ? null : content.scheme(scheme.getLoyaltySchemeKey());
        JSONObject balance = data == null ? null : ChannelContent.balance(consumer, data);
        JSONObject tierData = null;
        JSONArray tiers = data == null ? null : data.optJSONArray("rewardTiers");
        for (int i = 0; tier != null && tiers != null && i < tiers.length(); i++) {
            if (tiers.optJSONObject(i).optString("rewardTierKey").equals(tier.getRewardTierKey())) {
                tierData = tiers.optJSONObject(i);
            }
        }
        String problem = null;
        if (consumer == null) {
            problem = "Log in first";
        } else if (balance == null) {
            problem = "Join this loyalty card first";
        } else if (tierData == null) {
            problem = "This reward does not belong to the loyalty card";
        } else if (balance.optInt("pointsTotal") < tierData.optInt("pointValue")) {
            problem = "Not enough stamps or points for this reward yet";
        }
        if (problem != null) {
            deliver(listener, failed(new CollectLoyaltyRewardMessage(CollectLoyaltyRewardMessage.Type.FAILED, tier),
                    problem));
            return;
        }
        payReward(consumer, data, balance, tierData);
        save();
        deliver(listener, new CollectLoyaltyRewardMessage(CollectLoyaltyRewardMessage.Type.SUCCESS, new RewardTier(tierData)));
    }

    /** Spends the tier's value, starts a new round on a card collected site by site, and issues the tier's reward offers. */
    private List<Object> payReward(JSONObject consumer, JSONObject data, JSONObject balance, JSONObject tierData) {
        put(balance, "pointsTotal", balance.optInt("pointsTotal") - tierData.optInt("pointValue"));
        if (ChannelContent.collectedBySite(data)) {
            put(balance, "collected", new JSONArray());
        }
        record(balance, -tierData.optInt("pointValue"), null);
        List<Object> offers = new ArrayList<>();
        JSONArray events = tierData.optJSONArray("rewardEvents");
        for (int i = 0; events != null && i < events.length(); i++) {
            JSONObject reward = events.optJSONObject(i).optJSONObject("rewardOffer");
            JSONObject offer = reward == null ? null : content.offer(reward.optString("rewardOfferKey"));
            if (offer != null) {
                offers.add(new Offer(content.offerJson(offer, addToWallet(consumer, offer))));
            }
        }
        return offers;
    }

    /**
     * Redeems a code of the channel's data file once per consumer: a stamp code adds its points to its
     * loyalty card (joining it if needed; on a card collected site by site, once per site, and on an
     * ORDERED card only at the next site; a code that fills a stamp card also pays its top tier's reward),
     * an offer code puts its offer into the wallet.
     */
    public synchronized void redeem(MessageListener<? super RedemptionResultMessage> listener, Redemption redemption) {
        if (refuse(listener, new RedemptionResultMessage(RedemptionResultMessage.Type.FAILED_NO_CONNECTION, null),
                new RedemptionResultMessage(RedemptionResultMessage.Type.FAILED, null))) {
            return;
        }
        JSONObject consumer = session();
        String code = redemption == null ? null : redemption.getCode();
        JSONObject entry = content.find("redemptionCodes", "code", code);
        JSONObject scheme = entry == null ? null : content.scheme(entry.optString("loyaltySchemeKey", null));
        JSONObject offer = entry == null ? null : content.offer(entry.optString("offerKey", null));
        JSONObject balance = scheme == null ? null : ChannelContent.balance(consumer, scheme);
        List<String> collected = ChannelContent.strings(balance, "collected");
        List<String> trail = ChannelContent.strings(scheme, "siteKeys");
        String siteKey = entry == null ? null : entry.optString("siteKey", null);
        String problem = null;
        if (consumer == null) {
            problem = "Log in first";
        } else if (scheme == null && offer == null) {
            problem = "This code is not valid";
        } else if (ChannelContent.strings(consumer, "redeemedCodes").contains(code)) {
            problem = "This code has already been used";
        } else if (offer != null && ChannelContent.walletEntry(consumer, offer) != null) {
            problem = "This offer is already in the wallet";
        } else if (scheme != null && ChannelContent.collectedBySite(scheme)) {
            if (!trail.contains(siteKey)) {
                problem = "This code is not for a site of the loyalty card";
            } else if (collected.contains(siteKey)) {
                problem = "The stamp of this site is already collected";
            } else if ("ORDERED".equalsIgnoreCase(scheme.optString("collectionType"))
                    && trail.indexOf(siteKey) != collected.size()) {
                problem = "Collect the stamps in the order of the sites";
            }
        }
        if (problem != null) {
            deliver(listener, failed(new RedemptionResultMessage(RedemptionResultMessage.Type.FAILED, null), problem));
            return;
        }
        List<Object> wallet = new ArrayList<>();
        RedemptionAction action;
        if (scheme != null) {
            if (balance == null) {
                balance = join(consumer, scheme);
            }
            int points = entry.optInt("points", 1);
            put(balance, "pointsTotal", balance.optInt("pointsTotal") + points);
            if (ChannelContent.collectedBySite(scheme)) {
                array(balance, "collected").put(siteKey);
            }
            JSONObject site = content.site(siteKey);
            record(balance, points, site == null ? null : site.optString("name"));
            String unit = "POINT".equalsIgnoreCase(scheme.optString("type")) ? " point" : " stamp";
            // A stamp card that the code fills (its top tier) pays that tier's reward and starts a new round.
            JSONObject top = null;
            JSONArray tiers = scheme.optJSONArray("rewardTiers");
            for (int i = 0; tiers != null && i < tiers.length(); i++) {
                top = top != null && top.optInt("pointValue") >= tiers.optJSONObject(i).optInt("pointValue") ? top : tiers.optJSONObject(i);
            }
            List<Object> rewards = " stamp".equals(unit) && top != null && top.optInt("pointValue") > 0
                    && balance.optInt("pointsTotal") >= top.optInt("pointValue") ? payReward(consumer, scheme, balance, top)
                    : new ArrayList<>();
            wallet.add(new LoyaltyScheme(content.schemeJson(scheme, balance)));
            wallet.addAll(rewards);
            StringBuilder message = new StringBuilder(points + unit + (points == 1 ? "" : "s") + " added to " + scheme.optString("name"));
            for (Object reward : rewards) {
                message.append(". ").append(((Offer) reward).getName()).append(" was added to the wallet");
            }
            action = new RedemptionAction("loyalty", scheme.optString("loyaltySchemeKey"), message.toString());
        } else {
            wallet.add(new Offer(content.offerJson(offer, addToWallet(consumer, offer))));
            action = new RedemptionAction("offer", offer.optString("offerKey"),
                    offer.optString("name") + " was added to the wallet");
        }
        array(consumer, "redeemedCodes").put(code);
        save();
        deliver(listener, new RedemptionResultMessage(RedemptionResultMessage.Type.SUCCESS,
                new RedemptionResult(wallet, action)));
    }

    // ---- invites ----

    /** Creates an invite with a token to share; the configuration's maximumInvitations caps them. */
    public synchronized void createInvite(MessageListener<? super CreateInviteMessage> listener, String name) {
        if (refuse(listener, new CreateInviteMessage(CreateInviteMessage.Type.FAILED_NO_CONNECTION, null),
                new CreateInviteMessage(CreateInviteMessage.Type.FAILED, null))) {
            return;
        }
        JSONObject consumer = session();
        int maximum = content.configuration().optInt("maximumInvitations", 0);
        JSONArray invites = consumer == null ? null : consumer.optJSONArray("invites");
        String problem = null;
        if (consumer == null) {
            problem = "Log in first";
        } else if (blank(name)) {
            problem = "Enter a name";
        } else if (maximum > 0 && invites != null && invites.length() >= maximum) {
            problem = "All invitations are used";
        }
        if (problem != null) {
            deliver(listener, failed(new CreateInviteMessage(CreateInviteMessage.Type.FAILED, null), problem));
            return;
        }
        JSONObject invite = new JSONObject();
        put(invite, "inviteKey", randomText("0123456789abcdef", 16));
        put(invite, "name", name.trim());
        put(invite, "status", "Pending");
        put(invite, "inviteToken", randomText("ABCDEFGHJKLMNPQRSTUVWXYZ23456789", 8));
        array(consumer, "invites").put(invite);
        save();
        deliver(listener, new CreateInviteMessage(CreateInviteMessage.Type.SUCCESS, new Invite(invite)));
    }

    public synchronized void deleteInvite(MessageListener<? super DeleteInviteMessage> listener, Invite invite) {
        if (refuse(listener, new DeleteInviteMessage(DeleteInviteMessage.Type.FAILED_NO_CONNECTION),
                new DeleteInviteMessage(DeleteInviteMessage.Type.FAILED))) {
            return;
        }
        JSONObject consumer = session();
        JSONArray invites = consumer == null ? null : consumer.optJSONArray("invites");
        for (int i = 0; invite != null && invites != null && i < invites.length(); i++) {
            if (invites.optJSONObject(i).optString("inviteKey").equals(invite.getInviteKey())) {
                invites.remove(i);
                save();
                deliver(listener, new DeleteInviteMessage(DeleteInviteMessage.Type.SUCCESS));
                return;
            }
        }
        deliver(listener, failed(new DeleteInviteMessage(DeleteInviteMessage.Type.FAILED),
                consumer == null ? "Log in first" : "This invite does not exist"));
    }

    // ---- the server's side ----

    /** Answers with noConnection or failed, and returns true, when the server cannot be used. */
    private boolean refuse(MessageListener<?> listener, BaseMessage noConnection, BaseMessage failed) {
        int reach = reach();
        if (reach == REACHABLE) {
            return false;
        }
        if (reach == NO_SECURE_CONNECTION) {
            noConnection.typeExtension = BaseMessage.TypeExtension.FAILED_SSL;
        }
        deliver(listener, reach == UNKNOWN_CHANNEL ? failed(failed, "Unknown channel " + configuration.channelKey)
                : noConnection);
        return true;
    }

    /**
     * The device must be online and the server URL usable: http or https, and plain http only where the
     * platform's network security policy allows cleartext to that host. The channel must exist.
     */
    @SuppressWarnings("deprecation")
    private int reach() {
        // No request is ever made to serverUrl. Reachability is judged only from the device's
        // network state, the URL's scheme and host, and the cleartext policy, so in this stub a
        // URL whose host is down still counts as reachable.
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            android.net.NetworkInfo network = connectivity == null ? null : connectivity.getActiveNetworkInfo();
            if (connectivity != null && (network == null || !network.isConnected())) {
                return NO_CONNECTION;
            }
        } catch (SecurityException e) {
            // Without the network state permission the device is taken to be online.
        }
        Uri server = configuration.serverUrl == null ? null : Uri.parse(configuration.serverUrl);
        String host = server == null ? null : server.getHost();
        if (blank(host) || !("https".equals(server.getScheme()) || "http".equals(server.getScheme()))) {
            return NO_CONNECTION;
        }
        if ("http".equals(server.getScheme()) && !(Build.VERSION.SDK_INT >= 24
                ? NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted(host)
                : NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted())) {
            return NO_SECURE_CONNECTION;
        }
        return content == null ? UNKNOWN_CHANNEL : REACHABLE;
    }

    /** Posts the message to the caller's listener and then to the app-wide listener, on the main thread. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void deliver(final MessageListener listener, final Object message) {
        // All work, file writes included, runs at once on the calling thread while holding this
        // object's lock. Only the answer is posted to the main thread, so a call made from the
        // main thread blocks it for the file I/O. Android does not let a real network client make
        // its requests on that thread.
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onMessage(message);
            }
            if (messageListener != null && messageListener != listener) {
                messageListener.onMessage(message);
            }
        });
    }

    private static <M extends BaseMessage> M failed(M message, String errorMessage) {
        message.errorMessage = errorMessage;
        return message;
    }

    private void startSession(MessageListener<? super LoginConsumerMessage> listener, JSONObject consumer) {
        if (!mayOwnDevice(consumer)) {
            deliver(listener, new LoginConsumerMessage(
                    LoginConsumerMessage.Type.FAILED_DEVICE_OWNERSHIP_CHANGE_NOT_ALLOWED, null));
            return;
        }
        setSession(consumer);
        save();
        deliver(listener, new LoginConsumerMessage(LoginConsumerMessage.Type.SUCCESS, getConsumer()));
    }

    /** The first account used on a device owns it; channels may refuse any other account there. */
    private boolean mayOwnDevice(JSONObject consumer) {
        String owner = server().optString("deviceOwner", null);
        return content.allowsDeviceOwnershipChange() || owner == null
                || (consumer != null && owner.equals(consumer.optString("consumerKey")));
    }

    private void setSession(JSONObject consumer) {
        put(server(), "session", consumer.optString("consumerKey"));
        if (!server().has("deviceOwner")) {
            put(server(), "deviceOwner", consumer.optString("consumerKey"));
        }
    }

    private JSONObject newConsumer() {
        JSONObject consumer = new JSONObject();
        String key = randomText("0123456789abcdef", 16);
        put(consumer, "consumerKey", key);
        put(consumer, "membershipNumber", randomText("0123456789", 10));
        put(consumer, "rateApp", true);
        put(consumers(), key, consumer);
        return consumer;
    }

    /** The consumer as the app sees it: no password hash, wallet or server bookkeeping. */
    private static JSONObject view(JSONObject consumer) {
        JSONObject view = new JSONObject();
        for (String field : new String[]{"userName", "email", "phoneNumber", "emailVerified", "smsVerified",
                "rateApp", "attributes", "membershipNumber", "imageUrl"}) {
            put(view, field, consumer.opt(field));
        }
        return view;
    }

    private JSONObject findConsumer(String id) {
        JSONObject consumers = consumers();
        for (String key : ChannelContent.keys(consumers)) {
            JSONObject consumer = consumers.optJSONObject(key);
            if (id.equalsIgnoreCase(consumer.optString("email")) || id.equalsIgnoreCase(consumer.optString("userName"))) {
                return consumer;
            }
        }
        return null;
    }

    private JSONObject session() {
        String key = server().optString("session", null);
        return key == null ? null : consumers().optJSONObject(key);
    }

    private JSONObject addToWallet(JSONObject consumer, JSONObject offer) {
        JSONObject entry = new JSONObject();
        put(entry, "offerKey", offer.optString("offerKey"));
        put(entry, "transactionId", randomText("0123456789", 12));
        put(entry, "issuedOn", System.currentTimeMillis());
        array(consumer, "offers").put(entry);
        return entry;
    }

    private JSONObject join(JSONObject consumer, JSONObject scheme) {
        JSONObject balance = new JSONObject();
        put(balance, "transactionId", randomText("0123456789", 12));
        put(balance, "pointsTotal", 0);
        put(balance, "issuedOn", System.currentTimeMillis());
        put(child(consumer, "schemes"), scheme.optString("loyaltySchemeKey"), balance);
        return balance;
    }

    private void record(JSONObject balance, int value, String siteName) {
        JSONObject transaction = new JSONObject();
        put(transaction, "key", randomText("0123456789", 12));
        put(transaction, "value", value);
        put(transaction, "transactionDate", System.currentTimeMillis());
        put(transaction, "site", siteName);
        array(balance, "history").put(transaction);
    }

    /** What the server mails or texts: the consumer reads it with lastSentTo. */
    private void send(String address, String kind, String value) {
        JSONObject mail = new JSONObject();
        put(mail, "to", address);
        put(mail, "kind", kind);
        put(mail, "value", value);
        put(mail, "sentOn", System.currentTimeMillis());
        array(server(), "outbox").put(mail);
    }

    private void setPassword(JSONObject consumer, String password) {
        String salt = randomText("0123456789abcdef", 16);
        put(consumer, "salt", salt);
        put(consumer, "passwordHash", hash(salt, password));
    }

    /**
     * Accounts and their salted SHA-256 password hashes live only in this install's state file. An
     * account registered on another device, or before the app's data was cleared, does not exist
     * here, unlike an account kept by a server.
     */
    private static String hash(String salt, String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((salt + ":" + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format(Locale.ROOT, "%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Keys, transaction ids, tokens and codes are drawn on the device from SecureRandom, so they
     * are only ever compared with entries in this one file.
     */
    private String randomText(String alphabet, int length) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            text.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        return text.toString();
    }

    private static boolean blank(String text) {
        return text == null || text.trim().isEmpty();
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    // ---- storage: one JSON file, one part per channel ----

    private JSONObject server() {
        // The channels share one file in the app's private storage, keyed by channel key (the text
        // "null" when none is set). Clearing the app's data or uninstalling the app erases every
        // account, wallet and invite held there.
        return child(child(state, "channels"), String.valueOf(configuration.channelKey));
    }

    private JSONObject consumers() {
        return child(server(), "consumers");
    }

    private static JSONObject child(JSONObject parent, String key) {
        JSONObject child = parent.optJSONObject(key);
        if (child == null) {
            put(parent, key, child = new JSONObject());
        }
        return child;
    }

    private static JSONArray array(JSONObject parent, String key) {
        JSONArray array = parent.optJSONArray(key);
        if (array == null) {
            put(parent, key, array = new JSONArray());
        }
        return array;
    }

    private JSONObject readState() {
        if (stateFile.exists()) {
            try (InputStream in = new FileInputStream(stateFile)) {
                byte[] bytes = new byte[(int) stateFile.length()];
                int read = 0;
                for (int n; read < bytes.length && (n = in.read(bytes, read, bytes.length - read)) > 0; ) {
                    read += n;
                }
                return new JSONObject(new String(bytes, 0, read, StandardCharsets.UTF_8));
            } catch (IOException | JSONException e) {
                // An unreadable file is a server that lost its data: start empty.
            }
        }
        return new JSONObject();
    }

    private void save() {
        File temporary = new File(stateFile.getPath() + ".tmp");
        try (OutputStream out = new FileOutputStream(temporary)) {
            out.write(state.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot store the server's data", e);
        }
        if (!temporary.renameTo(stateFile)) {
            throw new IllegalStateException("Cannot store the server's data in " + stateFile);
        }
    }

    private static void put(JSONObject o, String key, Object value) {
        ChannelContent.put(o, key, value);
    }
}
