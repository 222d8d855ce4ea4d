// Stand-in for the IM server behind the LVS address, an in-process peer on this machine: it reads
// the SDK's long-connection packets (login, logoff, messages), signs accounts in with a uid per
// passport, numbers each message, answers the sender and delivers the message to the receiver's
// connection, or keeps it until the receiver logs in. An account that asks gets its config: read
// receipts of one-to-one chats on ("imOpposite"); a reader's receipt goes on to the sender the
// same way as a message. It tells the uid of an account (a passport it has not seen is given one, as at its
// login) and the account of a uid. Its accounts (passport and uid) are kept in a file where the
// start gives one (keepAccounts), so that each account keeps its uid from run to run.
package com.sankuai.xm.login.manager.lvs;

import com.sankuai.xm.base.proto.im.PIMSendMsg;
import com.sankuai.xm.base.proto.im.PIMOppositeRead;
import com.sankuai.xm.base.proto.im.PIMSendMsgRes;
import com.sankuai.xm.base.proto.im.PUserConfig;
import com.sankuai.xm.base.proto.protobase.ProtoPacketV2;
import com.sankuai.xm.base.proto.protosingal.PLoginByPassport;
import com.sankuai.xm.base.proto.protosingal.PLoginByPassportRes;
import com.sankuai.xm.base.proto.protosingal.PLogoff;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LvsServer {
    public static final int RES_OK = 0;
    public static final int RES_AUTH_FAILED = 1;
    public static final int RES_NOT_LOGGED_IN = 2;

    public interface Receiver {
        void onPacket(byte[] data);

        void onClosed();
    }

    /** One client connection. */
    public class Link {
        private final Receiver receiver;
        private long uid;
        private boolean closed;

        Link(Receiver receiver) {
            this.receiver = receiver;
        }

        public void send(byte[] data) {
            executor.execute(() -> handle(this, data));
        }

        public void close() {
            executor.execute(() -> {
                closed = true;
                online.remove(uid, this);
            });
        }
    }

    private static final LvsServer INSTANCE = new LvsServer();

    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "lvs-server");
        thread.setDaemon(true);
        return thread;
    });
    private final Map<String, Long> uids = new HashMap<>();
    private final Map<Long, Link> online = new HashMap<>();
    private final Map<Long, List<byte[]>> offline = new HashMap<>();
    private long nextUid = 1000;
    // message ids go on growing from run to run, as a server's do: a kept device's earlier ones stay its own
    private long nextMsgId = System.currentTimeMillis();
    private File accountsFile;

    public static LvsServer getInstance() {
        return INSTANCE;
    }

    /**
     * Opens a connection; only the local host is served here, any other address fails to connect.
     */
    public Link connect(Address address, Receiver receiver) {
        if (address == null || !Address.LOCAL_HOST.equals(address.getHost())) {
            return null;
        }
        return new Link(receiver);
    }

    /** Keeps the accounts in that file: those it holds are read now, each new one is written to it. */
    public void keepAccounts(File file) {
        call(() -> {
            accountsFile = file;
            Properties kept = new Properties();
            if (file.isFile()) {
                try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                    kept.load(in);
                }
            }
            for (String passport : kept.stringPropertyNames()) {
                long uid = Long.parseLong(kept.getProperty(passport));
                uids.put(passport, uid);
                nextUid = Math.max(nextUid, uid + 1);
            }
            return null;
        });
    }

    /** The uid of the account with that passport, the one its login gets. */
    public long uid(String passport) {
        return call(() -> uidOnServer(passport));
    }

    private long uidOnServer(String passport) {
        Long uid = uids.get(passport);
        if (uid == null) {
            uid = nextUid++;
            uids.put(passport, uid);
            saveAccounts();
        }
        return uid;
    }

    private void saveAccounts() {
        if (accountsFile == null) {
            return;
        }
        Properties kept = new Properties();
        for (Map.Entry<String, Long> account : uids.entrySet()) {
            kept.setProperty(account.getKey(), String.valueOf(account.getValue()));
        }
        accountsFile.getParentFile().mkdirs();
        try (Writer out = new OutputStreamWriter(new FileOutputStream(accountsFile), StandardCharsets.UTF_8)) {
            kept.store(out, "IM server stand-in's accounts: passport=uid");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The passport of the account with that uid, or null. */
    public String passport(long uid) {
        return call(() -> {
            for (Map.Entry<String, Long> account : uids.entrySet()) {
                if (account.getValue() == uid) {
                    return account.getKey();
                }
            }
            return null;
        });
    }

    private <T> T call(Callable<T> task) {
        try {
            return executor.submit(task).get();
        } catch (InterruptedException | ExecutionException e) {
            throw new IllegalStateException(e);
        }
    }

    private void handle(Link link, byte[] data) {
        if (link.closed) {
            return;
        }
        switch (ProtoPacketV2.peekUri(data)) {
            case PLoginByPassport.URI:
                login(link, data);
                break;
            case PLogoff.URI:
                online.remove(link.uid, link);
                link.uid = 0;
                break;
            case PIMSendMsg.URI:
                sendMessage(link, data);
                break;
            case PUserConfig.URI:
                if (link.uid != 0) {
                    PUserConfig config = new PUserConfig();
                    config.config.put("imOpposite", "{\"isopen\":1,\"ttl\":30}");
                    link.receiver.onPacket(config.marshall());
                }
                break;
            case PIMOppositeRead.URI:
                PIMOppositeRead receipt = new PIMOppositeRead();
                receipt.unmarshall(data);
                if (link.uid != 0 && receipt.fromUid == link.uid) {
                    deliver(receipt.toUid, data);
                }
                break;
            default:
                break;
        }
    }

    private void login(Link link, byte[] data) {
        PLoginByPassport req = new PLoginByPassport();
        req.unmarshall(data);
        LoginRes res = new LoginRes();
        if (req.passport == null || req.passport.isEmpty() || req.token == null || req.token.isEmpty()) {
            res.resCode = RES_AUTH_FAILED;
        } else {
            long uid = uidOnServer(req.passport);
            res.resCode = RES_OK;
            res.uid = uid;
            res.cookie = req.passport + ":" + uid;
            // The token the account signs its HTTP requests with, new at each login.
            res.alToken = java.util.UUID.randomUUID().toString();
            link.uid = uid;
            online.put(uid, link);
        }
        link.receiver.onPacket(res.marshall());
        if (res.resCode == RES_OK) {
            List<byte[]> pending = offline.remove(link.uid);
            if (pending != null) {
                for (byte[] msg : pending) {
                    link.receiver.onPacket(msg);
                }
            }
        }
    }

    private void sendMessage(Link link, byte[] data) {
        PIMSendMsg msg = new PIMSendMsg();
        msg.unmarshall(data);
        PIMSendMsgRes res = new PIMSendMsgRes();
        res.msgUuid = msg.msgUuid;
        if (link.uid == 0 || msg.fromUid != link.uid) {
            res.resCode = RES_NOT_LOGGED_IN;
            link.receiver.onPacket(res.marshall());
            return;
        }
        msg.msgId = nextMsgId++;
        msg.sts = System.currentTimeMillis();
        res.resCode = RES_OK;
        res.msgId = msg.msgId;
        res.sts = msg.sts;
        link.receiver.onPacket(res.marshall());
        deliver(msg.toUid, msg.marshall());
    }

    /** To the account's connection, or kept until it logs in. */
    private void deliver(long toUid, byte[] delivery) {
        Link to = online.get(toUid);
        if (to != null) {
            to.receiver.onPacket(delivery);
        } else {
            List<byte[]> pending = offline.get(toUid);
            if (pending == null) {
                pending = new ArrayList<>();
                offline.put(toUid, pending);
            }
            pending.add(delivery);
        }
    }

    /** The login answer, written in the field order that PLoginByPassportRes reads. */
    private static class LoginRes extends PLoginByPassportRes {
        LoginRes() {
            setUri(PLoginByPassport.RES_URI);
        }

        @Override
        public byte[] marshall() {
            pushInt(resCode);
            pushLong(uid);
            pushString(cookie);
            pushString(lastDeviceData);
            pushString(alToken);
            pushMap(extras);
            pushLong(traceId);
            return super.marshall();
        }
    }
}
