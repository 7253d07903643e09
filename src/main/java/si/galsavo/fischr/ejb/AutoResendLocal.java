package si.galsavo.fischr.ejb;

import javax.ejb.Local;

/**
 * Local interface for AutoResend.
 */
@Local
public interface AutoResendLocal {
}
