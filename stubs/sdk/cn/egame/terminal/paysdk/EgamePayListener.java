// Stand-in for the China Telecom billing SDK's listener (no registry serves that SDK).
package cn.egame.terminal.paysdk;

public interface EgamePayListener {
	void paySuccess(String alias);

	void payFailed(String alias, int errorCode);

	void payCancel(String alias);
}
