/*
 * Example start that plays the bank-gateway host: builds the request from a properties file
 * (accNo, areaCode, subBizType and any info field by its setter name, e.g. billNo, reserved1),
 * creates the plug-in's real Impl class for the job, runs it against the bank front and prints
 * each info's state and note fields.
 * Usage: HostExample <upload|payable|payable-status|register|receivable|receivable-status|discount>
 *        <request properties> [local file, for upload]
 */
package stubs;

import java.io.Reader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.note.banks.abc.dc.proxy.ABC_DCFileUtil;
import kd.ebg.note.banks.abc.dc.service.newnote.payable.QueryPayableNoteImpl;
import kd.ebg.note.banks.abc.dc.service.newnote.payable.QueryStatusNoteImpl;
import kd.ebg.note.banks.abc.dc.service.newnote.payable.register.QueryRegisterPayableNoteImpl;
import kd.ebg.note.banks.abc.dc.service.newnote.receivable.QueryReceivableNoteImpl;
import kd.ebg.note.banks.abc.dc.service.newnote.receivable.QueryReceivableStatusNoteImpl;
import kd.ebg.note.banks.abc.dc.service.newnote.receivable.discount.QueryDiscountReceivableNoteImpl;
import kd.ebg.note.business.notePayable.atomic.AbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.noteReceivable.atomic.AbstractQueryNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.common.model.NoteInfo;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.common.model.NoteReceivableInfo;

public class HostExample {
    public static void main(String[] args) throws Exception {
        String job = args[0];
        Properties props = new Properties();
        try (Reader reader = Files.newBufferedReader(Paths.get(args[1]), StandardCharsets.UTF_8)) {
            props.load(reader);
        }
        if ("upload".equals(job)) {
            Path file = Paths.get(args[2]);
            String content = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
            System.out.println("uploaded: " + new ABC_DCFileUtil().uploadFile(file.getFileName().toString(), content, Sequence.genSequence()));
            return;
        }
        BankAcnt acnt = new BankAcnt();
        acnt.setAccNo(props.getProperty("accNo"));
        acnt.setAreaCode(props.getProperty("areaCode"));
        List<? extends NoteInfo> infos;
        if (job.startsWith("payable") || "register".equals(job)) {
            BankNotePayableRequest request = new BankNotePayableRequest();
            request.setAcnt(acnt);
            request.setNotePayableInfoList(Collections.singletonList(fill(new NotePayableInfo(), props)));
            if ("payable-status".equals(job)) {
                new QueryStatusNoteImpl().getStatus(request, "DT02");
                infos = request.getNotePayableInfoList();
            } else {
                AbstractQueryNotePayableImpl impl = "payable".equals(job) ? new QueryPayableNoteImpl() : new QueryRegisterPayableNoteImpl();
                infos = impl.parse(request, impl.doBussiness(impl.pack(request, Sequence.genSequence())));
            }
        } else {
            BankNoteReceivableRequest request = new BankNoteReceivableRequest();
            request.setAcnt(acnt);
            request.getHeader().setSubBizType(props.getProperty("subBizType"));
            request.setNoteReceivableInfos(Collections.singletonList(fill(new NoteReceivableInfo(), props)));
            if ("receivable-status".equals(job)) {
                new QueryReceivableStatusNoteImpl().getStatus(request, "DT02");
                infos = request.getNoteReceivableInfos();
            } else {
                AbstractQueryNoteReceivableImpl impl = "receivable".equals(job) ? new QueryReceivableNoteImpl() : new QueryDiscountReceivableNoteImpl();
                infos = impl.parse(request, impl.doBussiness(impl.pack(request, Sequence.genSequence())));
            }
        }
        for (NoteInfo info : infos) {
            System.out.println("state=" + info.getPaymentState() + " code=" + info.getStateCode() + " message=" + info.getStateMessage()
                    + " billNo=" + info.getBillNo() + " range=" + info.getStartNo() + "-" + info.getEndNo()
                    + " noteStatus=" + info.getNoteStatus() + " cirStatus=" + info.getCirStatus());
        }
    }

    private static <T extends NoteInfo> T fill(T info, Properties props) throws Exception {
        for (Method method : info.getClass().getMethods()) {
            String name = method.getName();
            if (name.startsWith("set") && method.getParameterCount() == 1 && method.getParameterTypes()[0] == String.class) {
                String value = props.getProperty(Character.toLowerCase(name.charAt(3)) + name.substring(4));
                if (value != null) {
                    method.invoke(info, value);
                }
            }
        }
        return info;
    }
}
