package com.tencent.qqgamemi.srp.error;

class ErrorCodeMapper {
	// Maps an engine result code to the status value passed on to the game.
	public static int mapResultCode(int resultCode) {
		int userCode = 0;

		// -10018 gives 2, -10011 gives 1, 0 gives 3, and every other code gives 0.
		switch (resultCode) {
		case -10018:
			userCode = 2;
			break;
		case -10011:
			userCode = 1;
			break;
		case 0:
			userCode = 3;
			break;
		default:
			break;
		}

		return userCode;
	}
}
