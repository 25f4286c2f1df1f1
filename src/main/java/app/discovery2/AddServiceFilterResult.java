package app.discovery2;

import java.io.Serializable;

/**
 * Empty reply body for addServiceFilter.
 */
public final class AddServiceFilterResult implements Serializable {
  public AddServiceFilterResult() {}

  public void write(p6.i_2 oprot) throws r6.f_2
  {
    oprot.K(new p6.n_2("addServiceFilter_result"));

    oprot.z();
    oprot.L();
  }

}
