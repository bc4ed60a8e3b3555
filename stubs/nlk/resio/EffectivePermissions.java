// Stand-in for the host program's nlk.resio.EffectivePermissions: plain, only the members the modules call.
package nlk.resio;

import nlk.base.ProjectAclInfo;

/**
 * The permissions that apply to a folder once those inherited from its parents are added.
 */
public class EffectivePermissions implements java.io.Serializable
{
	public ProjectAclInfo _projectAclInfo;

	public EffectivePermissions(ProjectAclInfo projectAclInfo)
	{
		_projectAclInfo = projectAclInfo;
	}
}
