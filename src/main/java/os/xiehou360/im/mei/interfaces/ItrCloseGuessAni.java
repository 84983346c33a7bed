/*
 * Declares one no-argument callback, closeActivtiy, for an implementer to handle.
 */
package os.xiehou360.im.mei.interfaces;

public interface ItrCloseGuessAni {
	void closeActivtiy();
}
