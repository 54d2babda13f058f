/*
 * Gives the test classes one running bank front per class and the request builders they share.
 * Before each class, startFront makes a temporary directory, writes an empty data.properties there
 * and starts BankFront on it with files/ for stored files. It then puts the front's address into
 * the abc.front.url system property, and stopFront shuts the front down after the class. Tests
 * rewrite data.properties through data, build a payable or receivable request holding one info,
 * and drive an implementation's pack, doBussiness and parse through run.
 */
package kd.ebg.note.banks.abc.dc;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import com.sun.net.httpserver.HttpServer;

import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.note.business.notePayable.atomic.AbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.noteReceivable.atomic.AbstractQueryNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

import stubs.BankFront;

/** Starts the bank front stand-in on a free port and builds requests as the host does. */
public abstract class FrontTestBase {
    /**
     * A 30-digit bill number, used as the default bill of every built info and as the key of note.
     * data lines.
     */
    static final String BILL = "530110000000120261224000000001";
    /**
     * Static and reassigned by each subclass's startFront, so it points at the temporary directory
     * of the class that is running.
     */
    static Path dir;
    static HttpServer front;

    @BeforeAll
    static void startFront() throws IOException {
        dir = Files.createTempDirectory("front");
        // The data file is written before the front starts, so it exists when start receives its
        // path.
        data();
        front = BankFront.start(0, dir.resolve("data.properties"), dir.resolve("files"));
        // The port is read back from the server because 0 was passed in; the URL ends with a
        // slash.
        System.setProperty("abc.front.url", "http://localhost:" + front.getAddress().getPort() + "/");
    }

    @AfterAll
    static void stopFront() {
        front.stop(0);
    }

    /**
     * Replaces the whole file on each call, one line per argument, so a call with no arguments
     * leaves the front with empty data.
     */
    static void data(String... lines) throws IOException {
        Files.write(dir.resolve("data.properties"), Arrays.asList(lines), StandardCharsets.UTF_8);
    }

    /**
     * This number has 17 characters, so AcntNumberHelper strips the leading 11 and the requests
     * carry 123456789012345, with 11 as DbProv.
     */
    static BankAcnt acnt() {
        BankAcnt acnt = new BankAcnt();
        acnt.setAccNo("11123456789012345");
        acnt.setAreaCode("11");
        return acnt;
    }

    /**
     * The bill is set before fill runs, so a test can change or clear it, as with setBillNo(null).
     * The list is a singleton, so every query works on this one info.
     */
    static BankNotePayableRequest payable(Consumer<NotePayableInfo> fill) {
        NotePayableInfo info = new NotePayableInfo();
        info.setBillNo(BILL);
        fill.accept(info);
        BankNotePayableRequest request = new BankNotePayableRequest();
        request.setAcnt(acnt());
        request.setNotePayableInfoList(Collections.singletonList(info));
        return request;
    }

    static BankNoteReceivableRequest receivable(String subBizType, Consumer<NoteReceivableInfo> fill) {
        NoteReceivableInfo info = new NoteReceivableInfo();
        info.setBillNo(BILL);
        info.setSubBizType(subBizType);
        fill.accept(info);
        BankNoteReceivableRequest request = new BankNoteReceivableRequest();
        request.setAcnt(acnt());
        // The sub-business type is set on both the info and the request header.
        request.getHeader().setSubBizType(subBizType);
        request.setNoteReceivableInfos(Collections.singletonList(info));
        return request;
    }

    /**
     * Always passes "1" as pack's second argument and returns only the first parsed info. Tests
     * that keep the request's own info object can see whether parse updated it in place.
     */
    static NotePayableInfo run(AbstractQueryNotePayableImpl impl, BankNotePayableRequest request) {
        List<NotePayableInfo> infos = impl.parse(request, impl.doBussiness(impl.pack(request, "1")));
        return infos.get(0);
    }

    static NoteReceivableInfo run(AbstractQueryNoteReceivableImpl impl, BankNoteReceivableRequest request) {
        List<NoteReceivableInfo> infos = impl.parse(request, impl.doBussiness(impl.pack(request, "1")));
        return infos.get(0);
    }
}
