package bridano;

// Thread object that processes one file transfer
final class TransferThread extends Thread {

  // Parent instance
  private ChatRosterScreen owner;

  // Transfer to process
  private FileTransfer transfer;

  // Construct thread object
  public TransferThread(ChatRosterScreen aOwner, FileTransfer aTransfer) {
    owner    = aOwner;
    transfer = aTransfer;
  }

  // Do the work
  public final void run() {
    // The whole transfer runs on this thread, so the owner's sendFileData must not touch the UI
    // thread in a blocking way.
    owner.sendFileData(transfer);
  }

}
