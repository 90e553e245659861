/*
 * Checks how the app handles the {code, obj} envelope, both against a local backend and by calling
 * the response converter directly. A code of 0 hands obj to the caller as the response type. Any
 * other code ends the Rx stream with an ErrorResp that carries the code and shows a toast. The
 * second test feeds hand-made bodies to the converter and checks that each body is closed, whether
 * conversion throws an ErrorResp or fails to parse.
 */
package com.briretix.student.lib.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.api.request.LoginReq;
import com.briretix.student.lib.api.request.OrgSettingReq;
import com.briretix.student.lib.api.response.ErrorResp;
import com.briretix.student.lib.api.response.LoginResp;
import com.briretix.util.BriretixProp;

import backend.BackendServer;

import io.reactivex.rxjava3.observers.TestObserver;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.math.BigInteger;
import java.security.MessageDigest;

import okhttp3.ResponseBody;
import okio.Buffer;
import okio.ForwardingSource;
import okio.Okio;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import retrofit2.Converter;

@RunWith(RobolectricTestRunner.class)
public class ConverterRulesTest {
    /**
     * A new backend starts on a free port for each test and stops after it. It rereads its data
     * file on every start, so no test sees changes another test made.
     */
    BackendServer server;

    @Before
    public void setUp() throws IOException {
        server = BackendServer.start(0);
        BriretixProp.setOem_server(server.url());
        BriretixProp.setSinglePagePath(server.url());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static LoginReq login(String name, String password) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(password.getBytes("UTF-8"));
        // %032x keeps the leading zero digits that BigInteger drops, giving the 32-character hex
        // MD5 that the backend compares against while ignoring case.
        return new LoginReq().setName(name).setPasswd(String.format("%032x", new BigInteger(1, d)));
    }

    @Test
    public void codeZeroPassesObjAndOtherCodesEndTheStreamThroughDealError() throws Exception {
        LoginResp user = RetrofitHelper.getService().doLogin(login("student1", "stu123456")).blockingFirst();
        assertEquals("Li Lei", user.getName());
        assertTrue(user.getAccess_token().startsWith("t101-"));

        // the client sends the saved session's token
        AppLike.getAppLike().setUserInfo(user);
        // Without a stored user the backend answers code 1002 to this path, so getting a value
        // here shows the token was sent.
        assertEquals(8448, RetrofitHelper.getService().getOrgSetting(new OrgSettingReq()).blockingFirst()._liveClass);

        TestObserver<LoginResp> wrong = RetrofitHelper.getService().doLogin(login("student1", "nope")).test();
        wrong.await().assertNoValues().assertError(e -> e instanceof ErrorResp && ((ErrorResp) e).getCode() == 1003);
        // Idling runs the tasks queued on the main looper, including the one expected to show the
        // error envelope's obj text as a toast.
        ShadowLooper.idleMainLooper();
        assertEquals("Wrong login name or password", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bodyIsClosedOnErrorAndOnUnreadableAnswer() {
        Converter<ResponseBody, ?> converter = GsonConverterFactory.create()
                .responseBodyConverter(LoginResp.class, new Annotation[0], null);
        // One flag per body, set when that body's source is closed.
        boolean[] closed = new boolean[2];

        ErrorResp e = assertThrows(ErrorResp.class, () -> converter.convert(body("{\"code\":7}", closed, 0)));
        assertEquals(7, e.getCode());
        assertTrue(closed[0]);
        ShadowLooper.idleMainLooper();
        // The envelope has no obj here, so the expected toast text is built from the code alone.
        assertEquals("Server error (7)", ShadowToast.getTextOfLatestToast());

        assertThrows(Exception.class, () -> converter.convert(body("not json", closed, 1)));
        assertTrue(closed[1]);
    }

    private static ResponseBody body(String text, boolean[] closed, int i) {
        // The ForwardingSource only records close() before passing the call on; the -1 gives a
        // body of unknown length with no media type.
        return ResponseBody.create(Okio.buffer(new ForwardingSource(new Buffer().writeUtf8(text)) {
            @Override
            public void close() throws IOException {
                closed[i] = true;
                super.close();
            }
        }), null, -1);
    }
}
