package unnamed;

final class SubmitCommentThread extends Thread {
    private ChallengeSetupPage owner;

    SubmitCommentThread(ChallengeSetupPage screen) {
        owner = screen;
    }

    public final void run() {
        // This sends the challenge type, the trimmed duration text and the opponent's uid.
        MessageInfo msg = AppContext.createChallenge(owner.challengeType, owner.durationField.text.trim(),
                ChallengeSetupPage.opponentUid);

        // The wait indicator is hidden before any outcome, including a null reply, which shows
        // nothing.
        AppContext.hideLoading();
        if (msg != null) {
            // code is the status of the answer: "0" stores sender as the new challenge id, "3001" shows
            // message in a two-button dialog, and anything else shows message as an error.
            if ("0".equals(msg.code)) {
                AppContext.newChallengeId = msg.sender;
                AppContext.goBack();

            }
            else if ("3001".equals(msg.code)) {
                String desc = msg.message;
                DialogScreen dialog = new WaitDialog();
                dialog.okLabel = "查看";
                dialog.cancelLabel = "返回";
                dialog.showMessage(desc);
                AppContext.dialogs[1] = dialog;

            } else {
                AppContext.showError(msg.message);
            }
        }
    }
}
