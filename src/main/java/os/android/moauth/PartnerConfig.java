package os.android.moauth;

/**
 * 第三方授权登录（QQ、微博等）的入口：start() 开始授权，结果经 IonResult 送回。
 */
public interface PartnerConfig {

	public void start();
}
