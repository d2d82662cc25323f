package es.solbedex.logging.signer;

import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Properties;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.ess.ESSCertID;
import org.bouncycastle.asn1.ess.SigningCertificate;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.IssuerSerial;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.DefaultSignedAttributeTableGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * Makes CAdES-BES signatures: CMS SignedData with the signer certificate and the signed attributes
 * content-type, message-digest, signing-time and the ESS signing certificate.
 */
public class CadesSigner {

    /**
     * Signs data and returns the DER encoding of the SignedData.
     *
     * @param data bytes to sign
     * @param algorithm signature algorithm, such as SHA1withRSA
     * @param mode signing mode; "explicit mode" is the only one, so it is not read
     * @param privateKeyEntry key and certificate of the signer
     * @param includeOriginal true to encapsulate the data, false for a detached signature
     * @param signatureFormat signature format; "CAdES-BES" is the only one, so it is not read
     * @param extraParams further options; none is read
     */
    public byte[] sign(byte[] data, String algorithm, String mode, KeyStore.PrivateKeyEntry privateKeyEntry,
            boolean includeOriginal, String signatureFormat, Properties extraParams) throws Exception {

        X509Certificate cert = (X509Certificate) privateKeyEntry.getCertificate();

        // ESS signing-certificate (RFC 2634): SHA-1 hash of the certificate with its issuer and serial
        ESSCertID certId = new ESSCertID(MessageDigest.getInstance("SHA-1").digest(cert.getEncoded()),
                new IssuerSerial(new GeneralNames(new GeneralName(X500Name.getInstance(cert.getIssuerX500Principal().getEncoded()))),
                        cert.getSerialNumber()));
        ASN1EncodableVector attributes = new ASN1EncodableVector();
        attributes.add(new Attribute(PKCSObjectIdentifiers.id_aa_signingCertificate, new DERSet(new SigningCertificate(certId))));

        // The default generator adds content-type, message-digest and signing-time to these
        CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
        generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
                .setSignedAttributeGenerator(new DefaultSignedAttributeTableGenerator(new AttributeTable(attributes)))
                .build(new JcaContentSignerBuilder(algorithm).build(privateKeyEntry.getPrivateKey()), cert));
        generator.addCertificates(new JcaCertStore(Collections.singletonList(cert)));

        return generator.generate(new CMSProcessableByteArray(data), includeOriginal).getEncoded();
    }
}
