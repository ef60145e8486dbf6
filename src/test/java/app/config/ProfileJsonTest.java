package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ProfileJsonTest {

    @Test
    public void profileFillsEveryNameOfAValueFromOneKey() throws Exception {
        UserProfile profile = new UserProfile(new JSONObject(
                "{\"userno\":41,\"membercode\":7,\"emailaddress\":\"juan@example.com\",\"mobileno\":\"09171234567\",\"paymentstatus\":2}"));

        assertEquals(41, profile.userNumber);
        assertEquals(41, profile.memberNo);
        assertEquals(7, profile.code);
        assertEquals("juan@example.com", profile.emailAddress);
        assertEquals("09171234567", profile.contactNumber);
        assertEquals(2, profile.status);

        profile.setEmail("new@example.com");
        assertEquals("new@example.com", profile.emailAddress);
    }

    @Test
    public void absentKeysGiveEmptyTextAndZero() throws Exception {
        UserProfile profile = new UserProfile(new JSONObject("{}"));
        MemberInfo member = new MemberInfo(new JSONObject("{\"membername\":\"JUAN CRUZ\"}"));

        assertEquals(0, profile.userNo);
        assertEquals("", profile.email);
        assertEquals("", profile.userId);
        assertEquals(0, member.memberCode);
        assertEquals("", member.principalNo);
        assertEquals("", member.profilePicture);
        assertFalse(member.loaValidationEnabled);
        assertEquals("JUAN CRUZ", member.fullName);
    }

    @Test
    public void theSignInTokenIsReadUnderEachName() throws Exception {
        AuthToken token = new AuthToken(new JSONObject("{\"access_token\":\"abc\"}"));

        assertEquals("abc", token.token);
        assertEquals("abc", token.value);
        assertEquals("abc", token.authHeader);
    }
}
