package daldanor.integracao.crm;

/**
 * One campaign of the Aberto campaign list, read from the JSON the CRM returns (the field names
 * are the CRM's).
 */
public class CrmAbertoCampanha {

	private int campaignId;
	private String campaignName;
	private boolean campaignRequired;
	private boolean cardBinRequired;
	private boolean pinCodeRequired;

	public int getCampaignId() {
		return campaignId;
	}

	public String getCampaignName() {
		return campaignName;
	}

	public boolean isCampaignRequired() {
		return campaignRequired;
	}

	public boolean isCardBinRequired() {
		return cardBinRequired;
	}

	public boolean isPinCodeRequired() {
		return pinCodeRequired;
	}
}
