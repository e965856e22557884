package zenveVia;

public class C {
	public static final String PREF_KEY = "test.kakao.auth.pref.key";
	
	/**
	 * CLIENT_REDIRECT_URI is built from this value once, at class load, so reassigning it later
	 * leaves the URI unchanged.
	 */
	public static String CLIENT_ID 			= "YOUR_KAKAO_APP_KEY"; 							// 클라이언트 아이디 (APP KEY)
	public static String CLIENT_SECRET 		= "YOUR_KAKAO_CLIENT_SECRET";
																					// 클라이언트 비밀번호 
	public static String CLIENT_REDIRECT_URI= "kakao"+CLIENT_ID+"://exec";			// 리다이렉트 URI
}
