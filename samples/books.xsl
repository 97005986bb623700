<?xml version="1.0" encoding="UTF-8"?>
<!-- Sample stylesheet of DEFAULT mode: lists the books, reporting its progress to the tool. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:pw="xalan://com.pelsavia.xslt.common.ProgressWatch" exclude-result-prefixes="pw">
  <xsl:param name="progressWatch"/>
  <xsl:param name="currency" select="'EUR'"/>
  <xsl:template match="/">
    <xsl:value-of select="pw:setOverallTotal($progressWatch, 1)"/>
    <xsl:value-of select="pw:setDetailedTotal($progressWatch, 'book', 'item', count(books/book))"/>
    <list currency="{$currency}">
      <xsl:for-each select="books/book">
        <item id="{@id}"><xsl:value-of select="title"/></item>
        <xsl:value-of select="pw:incrementDetail($progressWatch)"/>
      </xsl:for-each>
    </list>
    <xsl:value-of select="pw:incrementOverall($progressWatch)"/>
  </xsl:template>
</xsl:stylesheet>
