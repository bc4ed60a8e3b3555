// Stand-in for the host program's nlk.event.resourceManager.GetPlaceInfoRepEvt: plain, only the members the modules call.
package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.base.PlaceInfo;

/**
 * The answer to a GetPlaceInfoEvt: the place, or the exception.
 */
public class GetPlaceInfoRepEvt extends ModuleEvt
{
	public PlaceInfo _placeInfo;
	public Exception _exception;

	public GetPlaceInfoRepEvt()
	{
	}

	public GetPlaceInfoRepEvt(Module module)
	{
		super(module);
	}
}
